/*
 * Shows one game's data in one of three modes: the latest draw as rows of balls, prize tables, or
 * an archive table for a date the user picks, each with a banner and header lines. newInstance
 * fixes the mode and game as fragment arguments, and onCreateView binds the views, queues
 * background update tasks through the executor and then calls refreshScreen. refreshScreen hides
 * every optional section first and then lets a single add* method for the current game and mode
 * fill and reveal its own views. Those methods share updateTimeStr, updateTimeStrSecond and
 * tvUpdateInfoSecondEnabled, which updateTitle reads to build the headers, so each sets them
 * before calling it. notifyTaskFinished decides whether a finished task should redraw this screen,
 * and the archive date travels between the date picker, requestedDateFields and the settings
 * object.
 */
package pl.welveza.mlotto.screens;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.evtario.lib.CalendarFields;
import pl.evtario.lib.DatePickerExtendedDialog;
import pl.evtario.lib.Debug;
import pl.evtario.lib.FastCalendar;
import pl.evtario.lib.MessageBox;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.StrLib;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TasksSimpleQueuedExecutor;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.rest.wrapper.LosowanieWrapper;
import pl.welveza.mlotto.tasks.ArchiveResultsRequest;
import pl.welveza.mlotto.tasks.DataUpdateTask;
import pl.welveza.mlotto.views.TableView;

/**
 * The fragment is itself the click listener for its buttons and archive rows, the date-set
 * listener of the picker, and the dismiss listener that tells it when the picker has closed.
 */
public class ResultsScreen extends AbstractScreen implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {

	public static final String TAG = "ResultsScreen";

	/**
	 * Read from the fragment arguments in onCreateView; currentGame can later change through
	 * setGame, and updateTitle uses it directly as an index into its game-name array.
	 */
	public int currentGame;
	/**
	 * Set once from the arguments and never changed afterwards, so a given instance always stays
	 * in one of MODE_RESULTS, MODE_WINS or MODE_ARCHIVE.
	 */
	public int currentMode;

	/**
	 * Captured once in onCreateView and compared with requestedDateFields to tell an archive
	 * request whether it is asking for today.
	 */
	private CalendarFields todayDateFields;
	/**
	 * Date whose archive is shown; volatile because it is replaced from dialog callbacks and read
	 * while building requests and the archive table.
	 */
	private volatile CalendarFields requestedDateFields;


	private TextView tvUpdateInfoSecond;
	/**
	 * Reset to false by refreshScreen and set by the add* methods that have a second draw;
	 * updateTitle shows the second header and the second Super Szansa label only while it is true.
	 */
	private boolean tvUpdateInfoSecondEnabled;
	private TextView tvUpdateInfoThird;
	private TextView titleView;
	private TextView roundInfoView;
	/** displays Super Szansa drawing date */
	private TextView screen_results_super_szansa_1;
	/** displays Super Szansa drawing date */
	private TextView screen_results_super_szansa_2;

	private View bannerView;
	private ImageView bannerImageView;
	private TextView bannerLottoTextView;
	private TextView bannerMultiTextView;

	/**
	 * Rows named _1 hold the first draw and rows named _2 the second; the _1/_2 suffix splits a
	 * long draw across two rows, as addMultiMultiResults and addKaskadaResults do.
	 */
	private LinearLayout ballsRow_1_1;
	private LinearLayout ballsRow_1_2;
	private LinearLayout ballsRow_2_1;
	private LinearLayout ballsRow_2_2;
	private LinearLayout mainView;

	//SuperSzansa
	private LinearLayout superszansa_row_1;
	private LinearLayout superszansa_row_2;

	private TableView tableSecond;
	private TableView tableMain;
	private TableView tablePrizes;
	private View howToPlayView;
	private View btnChooseDate;
	private View btnHowToPlay;
	private View btnRefresh;
	private View btnRefresh2;

	/**
	 * Non-null exactly while the picker is open; showDatePicker refuses to open a second one, and
	 * onDateSet and onDismiss clear it.
	 */
	private DatePickerExtendedDialog datePicker;
	/**
	 * Key for archive requests started from the date picker, separate from the mode-id key that
	 * requestForData uses; onClick ignores the date button while a task with this key is queued.
	 */
	private static final String ARCHIVE_TASK_TAG = "archive";
	/**
	 * Bundle keys that carry the open picker's selection through onSaveInstanceState back into
	 * onCreateView.
	 */
	private static final String DP_DAY = "DP_DAY";
	private static final String DP_MONTH = "DP_MONTH";
	private static final String DP_YEAR = "DP_YEAR";
	/**
	 * Time text for the first header and, with updateTimeStrSecond, the second; refreshScreen does
	 * not clear them, so they keep the last values until an add* method writes new ones.
	 */
	private String updateTimeStr;
	private String updateTimeStrSecond;

	/**
	 * Queue shared through the application object; tasks are stored under string keys, and every
	 * caller checks isTaskExists with the same key before adding, so one key never holds two
	 * queued tasks from this screen.
	 */
	private TasksSimpleQueuedExecutor taskManager;

	/**
	 * Last archive row the user tapped, remembered so the next tap can clear its selection.
	 */
	private TableRow currentArchiveRowHighlighted;

	private ArchiveResultsRequest updateTask;

	/**
	 * Mode and game go into the argument bundle rather than fields, so a fragment the system
	 * recreates from its saved state reads the same values back in onCreateView.
	 */
	public static ResultsScreen newInstance(int mode, int game) {
		ResultsScreen res = new ResultsScreen();
		Debug.debug("Creating new instance of ResultScreen " + mode + " " + game);
		Bundle args = new Bundle();
		args.putInt("currentMode", mode);
		args.putInt("currentGame", game);
		res.setArguments(args);
		return res;
	}

	/**
	 * Builds the view tree and starts loading data. The order matters: the arguments and the task
	 * executor are read before requestForData, and viewInitialized is set before refreshScreen,
	 * which does nothing while it is false.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGlobalFields(inflater.getContext());

		Bundle bundle = getArguments();
		currentGame = bundle.getInt("currentGame");
		currentMode = bundle.getInt("currentMode");

		// The executor is obtained from the application object rather than created here, so tasks
		// queued by other screens are visible to isTaskExists.
		taskManager = ((LottoApp) getActivity().getApplication()).getTasksExecutor();
		Debug.debug("onCreateView(" + currentGame + ", " + currentMode + ")");

		todayDateFields = FastCalendar.getTimeFields();
		// A date chosen earlier through the picker is kept in the settings, so a recreated screen
		// keeps showing that day; with nothing stored it falls back to today.
		requestedDateFields = theSettings.getTemporaryRequestedArchiveDate();
		if (requestedDateFields == null) {
			requestedDateFields = FastCalendar.getTimeFields();
		}
		View res = inflater.inflate(R.layout.screen_results, container, false);
		this.mainView = (LinearLayout) res.findViewById(R.id.screen_results_container);
		titleView = (TextView) mainView.findViewById(R.id.screen_results_title_1);
		tvUpdateInfoSecond = (TextView) mainView.findViewById(R.id.screen_results_title_2);
		tvUpdateInfoThird = (TextView) mainView.findViewById(R.id.screen_results_title_3);
		roundInfoView = (TextView) mainView.findViewById(R.id.screen_results_round_info);
		btnChooseDate = mainView.findViewById(R.id.screen_results_select_date);
		btnChooseDate.setOnClickListener(this);
		btnHowToPlay = mainView.findViewById(R.id.screen_results_how_to_play);
		btnHowToPlay.setOnClickListener(this);
		extendButtonsTouchArea(btnHowToPlay, getResources().getDimensionPixelSize(R.dimen.refresh_button_extended_touch_area));
		howToPlayView = mainView.findViewById(R.id.screen_results_how_to_play_container);
		btnRefresh = mainView.findViewById(R.id.screen_results_refresh);
		btnRefresh.setOnClickListener(this);
		extendButtonsTouchArea(btnRefresh, getResources().getDimensionPixelSize(R.dimen.refresh_button_extended_touch_area));
		btnRefresh2 = mainView.findViewById(R.id.screen_results_refresh_2);
		btnRefresh2.setOnClickListener(this);
		extendButtonsTouchArea(btnRefresh2, getResources().getDimensionPixelSize(R.dimen.refresh_button_extended_touch_area));

		ballsRow_1_1 = (LinearLayout) mainView.findViewById(R.id.screen_results_balls_row_1_1);
		ballsRow_1_2 = (LinearLayout) mainView.findViewById(R.id.screen_results_balls_row_1_2);
		ballsRow_2_1 = (LinearLayout) mainView.findViewById(R.id.screen_results_balls_row_2_1);
		ballsRow_2_2 = (LinearLayout) mainView.findViewById(R.id.screen_results_balls_row_2_2);
		screen_results_super_szansa_1 = (TextView) mainView.findViewById(R.id.screen_results_super_szansa_1);
		screen_results_super_szansa_2 = (TextView) mainView.findViewById(R.id.screen_results_super_szansa_2);
		//SuperSzansa
		superszansa_row_1 = (LinearLayout) mainView.findViewById(R.id.superszansa_row_1);
		superszansa_row_2 = (LinearLayout) mainView.findViewById(R.id.superszansa_row_2);

		tableMain = (TableView) mainView.findViewById(R.id.screen_results_table_first);
		tableSecond = (TableView) mainView.findViewById(R.id.screen_results_table_second);
		tablePrizes = (TableView) mainView.findViewById(R.id.screen_results_table_prize);
		bannerView = mainView.findViewById(R.id.screen_results_banner_container);
		bannerImageView = (ImageView) mainView.findViewById(R.id.screen_results_banner);
		bannerLottoTextView = (TextView) mainView.findViewById(R.id.screen_results_banner_lotto_label);
		bannerMultiTextView = (TextView) mainView.findViewById(R.id.screen_results_banner_multi_label);
		// Must be true before refreshScreen and before any task result arrives, because both
		// refreshScreen and notifyTaskFinished return early while it is false.
		viewInitialized = true;
		// Data is requested before the first draw, so the screen first shows whatever content is
		// cached and is redrawn when the queued task reports back.
		requestForData();
		refreshScreen();
		// Reopens the picker if it was open when the state was saved; the saved month comes
		// straight from the dialog, so it is passed back without the minus-one conversion used in
		// onClick.
		if (savedInstanceState != null && savedInstanceState.containsKey(DP_DAY)) {
			int day = savedInstanceState.getInt(DP_DAY);
			int month = savedInstanceState.getInt(DP_MONTH);
			int year = savedInstanceState.getInt(DP_YEAR);
			showDatePicker(year, month, day);
		}
		return res;
	}

	/**
	 * Closes an open date picker when the fragment is destroyed, so the dialog is not left showing
	 * without its screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (datePicker != null) {
			datePicker.dismiss();
		}
	}

    /**
     * Update data if it's time for lottery result
     */
	private void requestForData() {
		requestForData(false);
	}

    /**
     * Update data if it's time for lottery result
     * @param force forces data update
     */
    private void requestForData(boolean force) {
		// Outside a forced call, data is requested only during hour 14, from 21:30 to 21:59, or
		// during hour 22, because && binds tighter than ||; at 21:45 the test passes, at 21:10 it
		// fails.
		CalendarFields timeFields = FastCalendar.getTimeFields();
        if (force ||
                        timeFields.hour == 14 ||
                        timeFields.hour == 21 && timeFields.minutes >= 30 ||
                        timeFields.hour == 22) {

            // In wins mode one task keyed by the mode id loads every game (GAME_NONE), so
            // switching games does not queue another task while one is pending.
            if (currentMode == LottoApp.MODE_WINS) {
                if (!taskManager.isTaskExists(String.valueOf(LottoApp.MODE_WINS))) {
                    DataUpdateTask task = new DataUpdateTask(theContent, LottoApp.MODE_WINS, LottoApp.GAME_NONE, getMainActivity(), force);
                    taskManager.addTask(String.valueOf(LottoApp.MODE_WINS), task);
                }
			} else if (currentMode == LottoApp.MODE_RESULTS) {
				// Results tasks are keyed by mode and game joined with a dot, so each game gets
				// its own task and two games can load side by side.
				String taskId = LottoApp.MODE_RESULTS + "." + currentGame;
				if (!taskManager.isTaskExists(taskId)) {
					DataUpdateTask task = new DataUpdateTask(theContent, LottoApp.MODE_RESULTS, currentGame, getMainActivity(), force);
					taskManager.addTask(taskId, task);
				}
			}
        }

		// After a failed archive load, the loaded flag is cleared as well, so the archive branch
		// below sees the archive as missing and queues a new attempt.
		if (theContent.isArchiveLoadingFailed()) {
			theContent.setArchiveLoaded(false);
			theContent.setArchiveLoadingFailed(false);
		}

		if (currentMode == LottoApp.MODE_ARCHIVE && !theContent.isArchiveLoaded()) {
            Debug.info("Starting loading todays archive.");
			String taskId = String.valueOf(currentMode);
			if (!taskManager.isTaskExists(taskId)) {
				// The last argument tells the request whether the chosen day is today;
				// refreshScreen and requestNewArchiveData build their requests the same way.
				ArchiveResultsRequest task = new ArchiveResultsRequest(theApplication, requestedDateFields, theContent, requestedDateFields.isTheSameDay(todayDateFields), getMainActivity());
				taskManager.addTask(taskId, task);
			}
        }
		// Called after any task was queued so the activity's progress indicator reflects the new
		// state of the executor.
		getMainActivity().updateProgressBar();
    }

	/**
	 * Redraws everything for the current mode and game from cached content without fetching new
	 * data, except in archive mode where a missing archive is queued for loading. Synchronized
	 * with setGame so a game change cannot interleave with a redraw.
	 */
	@Override
	public synchronized void refreshScreen() {
		if (!viewInitialized) {
			return;
		}

		Debug.debug("REFRESHING RESULTS " + currentMode + " " + currentGame);

		//ensure nothing will be showed at all, unless some result will force it
		tvUpdateInfoSecond.setVisibility(View.GONE);
		// Every optional section is hidden first, so switching from a game with two draws to one
		// with a single draw leaves no stale rows behind; the add* methods show only what they
		// fill.
		tvUpdateInfoThird.setVisibility(View.GONE);
		tableMain.setVisibility(View.GONE);
		tableSecond.setVisibility(View.GONE);
		tablePrizes.setVisibility(View.GONE);
		ballsRow_1_1.setVisibility(View.GONE);
		ballsRow_1_2.setVisibility(View.GONE);
		ballsRow_2_1.setVisibility(View.GONE);
		ballsRow_2_2.setVisibility(View.GONE);		
		//SuperSzansa
		superszansa_row_1.setVisibility(View.GONE);
		superszansa_row_2.setVisibility(View.GONE);
		tvUpdateInfoSecondEnabled = false;
		bannerView.setVisibility(View.GONE);
		bannerMultiTextView.setVisibility(View.GONE);
		bannerLottoTextView.setVisibility(View.GONE);		
		
		// This call still sees the time strings from the previous fill; the add* methods call
		// updateTitle again once they have set their own values.
		updateTitle();

		switch (currentMode) {
		case LottoApp.MODE_RESULTS:
			// Results mode shows the how-to-play link and hides btnRefresh; each game has exactly
			// one add* method here.
			howToPlayView.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.GONE);
			switch (currentGame) {
			case LottoApp.GAME_LOTTO:
				addLottoResults();
				break;
			case LottoApp.GAME_KASKADA:
				addKaskadaResults();
				break;
			case LottoApp.GAME_MULTI_MULTI:
				addMultiMultiResults();
				break;
			case LottoApp.GAME_EKSTRA_PENSJA:
				addEkstraPensjaResult();
				break;
			case LottoApp.GAME_MINI_LOTTO:
				addMiniLottoResults();
				break;
			case LottoApp.GAME_SUPER_SZANSA:
				addSuperSzansaResult();
				break;
			case LottoApp.GAME_EURO_JACKPOT:
				addEurojackpotResults();
				break;
			default:
				break;
			}
			break;
		case LottoApp.MODE_WINS:
			// Lotto pairs the main wins table with the Lotto Plus table, while games with two
			// draws call addWinsSimpleTable twice, the second call filling tableSecond.
			howToPlayView.setVisibility(View.GONE);
			switch (currentGame) {
			case LottoApp.GAME_LOTTO:
				addWinsSimpleTable(false);
				addLottoPlusTable();
				break;
			case LottoApp.GAME_KASKADA:
				addWinsSimpleTable(false);
				addWinsSimpleTable(true);
				break;
			case LottoApp.GAME_MULTI_MULTI:
				addMultiMultiWins();
				break;
			case LottoApp.GAME_EKSTRA_PENSJA:
				addWinsSimpleTable(false);
				addWinsSimpleTable(true);
				break;
			case LottoApp.GAME_MINI_LOTTO:
				addWinsSimpleTable(false);
				break;
			case LottoApp.GAME_SUPER_SZANSA:
				addWinsSimpleTable(false);
				addWinsSimpleTable(true);
				break;
			case LottoApp.GAME_EURO_JACKPOT:
				addWinsSimpleTable(false);
				break;

			default:
				break;
			}
			break;
		// addArchiveTable picks the JSON array for the current game itself, so there is no switch
		// on the game here.
		case LottoApp.MODE_ARCHIVE:
			howToPlayView.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
			addArchiveTable();
			break;

		default:
			break;
		}

		// Every refresh in archive mode queues a load while the archive is still not loaded; the
		// isTaskExists check keeps it to one pending task under the mode-id key.
		if (currentMode == LottoApp.MODE_ARCHIVE && !theContent.isArchiveLoaded()) {
			Debug.debug("Starting loading todays archive.");
			String taskId = String.valueOf(currentMode);
			if (!taskManager.isTaskExists(taskId)) {
				ArchiveResultsRequest task = new ArchiveResultsRequest(theApplication, requestedDateFields, theContent, requestedDateFields.isTheSameDay(todayDateFields), getMainActivity());
				taskManager.addTask(taskId, task);
			}
		}
		// The tables got new values and models above, so their cached drawing is marked for a
		// rebuild.
		tableMain.setForceRedrawCache(true);
		tableSecond.setForceRedrawCache(true);
		tablePrizes.setForceRedrawCache(true);
	}

    /**
     * Adds Lotto results
     */
	private void addLottoResults() {
		// Expected layout of res: [0] first draw time, [1] main numbers, [2] second draw time, [3]
		// Lotto Plus numbers or null, [4] text shown over the banner, [5] banner selector.
		Object[] res = theContent.getLastLottoResult();
		updateTimeStr = (String) res[0];
		
		float textSizeMain = getResources().getDimension(R.dimen.ball_label_size_lotto);

		addBallsRow(ballsRow_1_1, R.drawable.kulka_zolta_200_2, textSizeMain, (String[]) res[1]);

		// The second row and the second header appear only when Lotto Plus numbers exist;
		// otherwise tvUpdateInfoSecondEnabled stays false as refreshScreen left it.
		if (res[3] != null) {
			updateTimeStrSecond = (String) res[2];
			tvUpdateInfoSecondEnabled = true;
			addBallsRow(ballsRow_2_1, R.drawable.kulka_niebieska_200_2, textSizeMain, (String[]) res[3]);
		}
		updateTitle();

		// A res[5] equal to "0" picks reklama_gwarantowane, any other value, including null, picks
		// reklama_kumulacja.
		int bannerRes = "0".equals(res[5]) ? R.drawable.reklama_gwarantowane : R.drawable.reklama_kumulacja;

		bannerView.setVisibility(View.VISIBLE);
		bannerImageView.setImageResource(bannerRes);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlLotto));				
		}} );

		String txt = (String) res[4];
		bannerLottoTextView.setVisibility(View.VISIBLE);
		bannerLottoTextView.setText(txt);
		
		// Lotto puts its Super Szansa squares in the second row, leaving superszansa_row_1 hidden.
		addSuperSzansaResults(superszansa_row_2, R.drawable.super_szansa_square_lotto, LottoApp.GAME_LOTTO, 1);
	}    
    
    /**
     * Adds Eurojackpot results
     */
	private void addEurojackpotResults() {
		// res holds [0] the draw time, [1] the main numbers, [2] the extra numbers and [3] the
		// text shown over the banner; empty arrays are swapped for defaults from Content so the
		// rows never appear blank.
		Object[] res = theContent.getLastEurojackpotResult();
		updateTimeStr = (String) res[0];
		tvUpdateInfoSecondEnabled = false;
		updateTitle();

		float textSizeMain = getResources().getDimension(R.dimen.ball_label_size_ekstra_pensja);
		float textSizeDodatkowaRow = getResources().getDimension(R.dimen.ball_label_size_ekstra_pensja);
		String[] numerki = (String[]) res[1];
		String[] numerkiDodatkowe = (String[]) res[2];
		if (numerki.length == 0) {
			numerki = Content.getDefaultEurojackpotNumerki();
		}
		if (numerkiDodatkowe.length == 0) {
			numerkiDodatkowe = Content.getDefaultEurojackpotExtra();
		}

		// The extra numbers are copied into a resizable list because Arrays.asList gives a
		// fixed-size list that cannot take the padding entries added next.
		List<String> dodatkoweEx = new ArrayList<String>(Arrays.asList(numerkiDodatkowe));
		// * to przerwa, HALF_BALL to wypelnienie polowkowe, puste kolko
		dodatkoweEx.add(0, "HALF_BALL");
		// Inserting at index 0 twice puts "*" before "HALF_BALL"; with two extras the list becomes
		// "*", "HALF_BALL", e1, e2, "*", "HALF_BALL", so the extras sit between one blank slot and
		// one half-width slot on each side.
		dodatkoweEx.add(0, "*");
		dodatkoweEx.add("*");
		dodatkoweEx.add("HALF_BALL");
		
		addBallsRow(ballsRow_1_1, R.drawable.kulka_eurojackpot_200_2, R.drawable.kulka_eurojackpot_200_2, textSizeMain, R.color.white, numerki);

		// The list is longer than numerkiDodatkowe, so toArray allocates a new String array and
		// uses the passed one only for its type.
		addBallsRow(ballsRow_2_1, R.drawable.kulka_eurojackpot_200_2, R.drawable.kulka_eurojackpot_200_2, textSizeDodatkowaRow, R.color.white, dodatkoweEx.toArray(numerkiDodatkowe));

		bannerView.setVisibility(View.VISIBLE);
		bannerImageView.setImageResource(R.drawable.reklama_ej);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlEuroJackpot));				
		}} );

		String betsTxt = (String) res[3];
		bannerLottoTextView.setVisibility(View.VISIBLE);
		bannerLottoTextView.setText(betsTxt);
		bannerLottoTextView.setTextColor(getResources().getColor(R.color.banner_eurojackpot_prize));
		
		// These hides come after updateTitle, which shows screen_results_super_szansa_2 for this
		// game; a later updateTitle call would show it again.
		screen_results_super_szansa_2.setVisibility(View.GONE);
		superszansa_row_2.setVisibility(View.GONE);
	}    
    
	/**
     * Adds Mini Lotto results
     */
	private void addMiniLottoResults() {
		// res holds [0] the draw time and [1] the numbers; there is no second draw, so the second
		// header stays off.
		Object[] res = theContent.getLastMiniLottoResult();
		updateTimeStr = (String) res[0];
		tvUpdateInfoSecondEnabled = false;
		updateTitle();
		
		float textSizeMain = getResources().getDimension(R.dimen.ball_label_size_minilotto);

		addBallsRow(ballsRow_1_1, R.drawable.kulka_zolta_200_2, textSizeMain, (String[]) res[1]);

		bannerView.setVisibility(View.VISIBLE);
		bannerImageView.setImageResource(R.drawable.reklama_minilotto);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlMiniLotto));				
		}} );
		
		// Mini Lotto puts its Super Szansa squares in the first row.
		addSuperSzansaResults(superszansa_row_1, R.drawable.super_szansa_square_lotto, LottoApp.GAME_MINI_LOTTO, 1);
	}

    /**
     * Adds MultiMulti results
     */
    private void addMultiMultiResults() {
		// res holds the first draw's time in [0] and its numbers split over [1] and [2], the
		// second draw's time in [3] and numbers over [4] and [5], the bonus amount in [6] and the
		// bonus flag in [7].
		Object[] res = theContent.getLastMultiMultiResult();
		
		float textSizeMain = getResources().getDimension(R.dimen.ball_label_size_multi);

		// Numbers that start with "-" get the kulka_fioletowa_200_2 drawable and lose the prefix;
		// all others use the kulka_zolta_200_2 drawable.
		addBallsRow(ballsRow_1_1, R.drawable.kulka_zolta_200_2, R.drawable.kulka_fioletowa_200_2, textSizeMain, R.color.black, (String[]) res[1]);
		addBallsRow(ballsRow_1_2, R.drawable.kulka_zolta_200_2, R.drawable.kulka_fioletowa_200_2, textSizeMain, R.color.black, (String[]) res[2]);
		addBallsRow(ballsRow_2_1, R.drawable.kulka_zolta_200_2, R.drawable.kulka_fioletowa_200_2, textSizeMain, R.color.black, (String[]) res[4]);
		addBallsRow(ballsRow_2_2, R.drawable.kulka_zolta_200_2, R.drawable.kulka_fioletowa_200_2, textSizeMain, R.color.black, (String[]) res[5]);

		bannerView.setVisibility(View.VISIBLE);
		String bonus = "";

		// Multi Multi Bonus
		bannerImageView.setImageResource(R.drawable.reklama_bonus_mm);
		// The bonus text is shown only when the flag is "1" and res[6] parses as a float; any
		// failure, including a null amount, falls back to the plain reklama_mm banner without the
		// label.
		if ("1".equals(res[7])) {
			bonus = (String) res[6];
			try {
				// validates that the bonus is a number
				Float.parseFloat(bonus);
				bonus = StrLib.formatAmount(bonus);

				bannerImageView.setImageResource(R.drawable.reklama_bonus_mm);
				bannerMultiTextView.setText(getString(R.string.bonus) + "\n" + bonus);
				bannerMultiTextView.setVisibility(View.VISIBLE);
			} catch (Throwable ex) {
				bannerImageView.setImageResource(R.drawable.reklama_mm);
				bannerMultiTextView.setVisibility(View.GONE);
			}
		} else {
			bannerImageView.setImageResource(R.drawable.reklama_mm);
			bannerMultiTextView.setVisibility(View.GONE);
		}
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlMultiMulti));				
		}} );
		
		// Both draws share one date format, so the hour suffixes from the resources tell the two
		// header lines apart.
		updateTimeStr = res[0] + getString(R.string.lottery_drawing_first_hour);
		updateTimeStrSecond = res[3] + getString(R.string.lottery_drawing_second_hour);
		tvUpdateInfoSecondEnabled = true;
		
		updateTitle();	
		//SuperSzansa
		addSuperSzansaResults(superszansa_row_1, R.drawable.super_szansa_square_multi_multi, LottoApp.GAME_MULTI_MULTI, 1);
		addSuperSzansaResults(superszansa_row_2, R.drawable.super_szansa_square_multi_multi, LottoApp.GAME_MULTI_MULTI, 2);		
	}

    /**
     * Adds Kaskada results
     */
	private void addKaskadaResults() {
		// Each Kaskada result holds the time in [0] and its numbers split over [1] and [2]; res14
		// fills the first pair of rows and res22 the second.
		Object[] res14 = theContent.getLastKaskada14Result();
		Object[] res22 = theContent.getLastKaskada22Result();
		
		float textSizeKaskada = getResources().getDimension(R.dimen.ball_label_size_kaskada);

		addBallsRow(ballsRow_1_1, R.drawable.kulka_zielona_200_2, textSizeKaskada, (String[]) res14[1]);
		addBallsRow(ballsRow_1_2, R.drawable.kulka_zielona_200_2, textSizeKaskada, (String[]) res14[2]);
		addBallsRow(ballsRow_2_1, R.drawable.kulka_zielona_200_2, textSizeKaskada, (String[]) res22[1]);
		addBallsRow(ballsRow_2_2, R.drawable.kulka_zielona_200_2, textSizeKaskada, (String[]) res22[2]);

		bannerView.setVisibility(View.VISIBLE);
		bannerImageView.setImageResource(R.drawable.reklama_kaskada);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlKaskada));				
		}} );		
		
		// The hour suffixes from the resources separate the two draws' headers, which would
		// otherwise show the same date.
		updateTimeStr = res14[0] + getString(R.string.lottery_drawing_first_hour);
		updateTimeStrSecond = res22[0] + getString(R.string.lottery_drawing_second_hour);
		tvUpdateInfoSecondEnabled = true;
		
		updateTitle();	
		
		//SuperSzansa
		addSuperSzansaResults(superszansa_row_1, R.drawable.super_szansa_square, LottoApp.GAME_KASKADA, 1);
		addSuperSzansaResults(superszansa_row_2, R.drawable.super_szansa_square, LottoApp.GAME_KASKADA, 2);
	}
	
    /**
     * Adds Ekstra Pensja result
     */	
	private void addEkstraPensjaResult() {
		// res holds [0] and [1] for the main draw and [2] and [3] for the second draw, which is
		// shown only when [3] is not null; numbers starting with "-" use the darker ball drawable.
		Object[] res = theContent.getLastEkstraPensjaResult();
		float textSizeEkstraPensja = getResources().getDimension(R.dimen.ball_label_size_ekstra_pensja);
		updateTimeStr = (String) res[0];
		String[] numerki = (String[]) res[1];
		addBallsRow(ballsRow_1_1, R.drawable.kulka_ekstra_pensja_200_2, R.drawable.kulka_ekstra_pensja_dark_200_2, textSizeEkstraPensja, R.color.black, numerki);

		if (res[3] != null) {
			updateTimeStrSecond = (String) res[2];
			tvUpdateInfoSecondEnabled = true;
			numerki = (String[]) res[3];
			addBallsRow(ballsRow_2_1, R.drawable.kulka_ekstra_pensja_200_2, R.drawable.kulka_ekstra_pensja_dark_200_2, textSizeEkstraPensja, R.color.black, numerki);
		}
		updateTitle();
		bannerView.setVisibility(View.VISIBLE);
		bannerImageView.setImageResource(R.drawable.reklama_ep);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				openWebpage(getString(R.string.gameBannerUrlEkstraPensja));				
		}} );				
		// Ekstra Pensja puts its Super Szansa squares in the second row.
		addSuperSzansaResults(superszansa_row_2, R.drawable.super_szansa_square, LottoApp.GAME_EKSTRA_PENSJA, 1);		
	}

	/**
	 * The header times are built from each draw's date and hour joined with a space and trimmed,
	 * so an empty hour leaves only the date instead of a trailing space.
	 */
	private void addSuperSzansaResult() {
		LosowanieWrapper r1 = theContent.getSuperSzansaGameResults(1);
		LosowanieWrapper r2 = theContent.getSuperSzansaGameResults(2);
		
		updateTimeStr = (r1.resultDate.concat(" ").concat(r1.resultHour)).trim();
		updateTimeStrSecond = (r2.resultDate.concat(" ").concat(r2.resultHour)).trim();
		tvUpdateInfoSecondEnabled = true;
		
		updateTitle();	
		
		// Hidden after updateTitle has shown them, because for this game the header lines already
		// name the draws; a later updateTitle call would show them again.
		screen_results_super_szansa_1.setVisibility(View.GONE);
		screen_results_super_szansa_2.setVisibility(View.GONE);

		addSuperSzansaResults(superszansa_row_1, R.drawable.super_szansa_square_super_szansa, LottoApp.GAME_SUPER_SZANSA, 1);
		addSuperSzansaResults(superszansa_row_2, R.drawable.super_szansa_square_super_szansa, LottoApp.GAME_SUPER_SZANSA, 2);		
		bannerView.setVisibility(View.VISIBLE);	
		bannerImageView.setImageResource(R.drawable.reklama_super_szansa);
	}	

	/**
	 * Adds container with balls
	 * @param container
	 * @param backgroundDrawableRes
	 * @param labelTextSize
	 * @param numbers
	 */
	private void addBallsRow(LinearLayout container, int backgroundDrawableRes, float labelTextSize, String[] numbers) {
		// Uses the same drawable for marked and plain numbers and black label text.
		addBallsRow(container, backgroundDrawableRes, backgroundDrawableRes, labelTextSize, R.color.black, numbers);
	}

	/**
	 * Adds container with balls
	 * @param container
	 * @param backgroundDrawableRes
	 * @param labelTextSize
	 * @param labelTextColorRes
	 * @param numbers
	 */
	private void addBallsRow(LinearLayout container, int backgroundDrawableRes, float labelTextSize, int labelTextColorRes, String[] numbers) {
		// Same as the six-argument form with a single drawable for marked and plain numbers.
		addBallsRow(container, backgroundDrawableRes, backgroundDrawableRes, labelTextSize, labelTextColorRes, numbers);
	}

	/**
	 * Adds container with balls
	 * @param container
	 * @param backgroundDrawableRes
	 * @param markedBallBackgroundDrawableRes
	 *            - background for numbers prefixed with "-"
	 * @param labelTextSize
	 * @param labelTextColorRes
	 * @param numbers
	 */
	private void addBallsRow(LinearLayout container, int backgroundDrawableRes, int markedBallBackgroundDrawableRes, float labelTextSize, int labelTextColorRes, String[] numbers) {
		// Clears the container first, so calling this again replaces the row rather than appending
		// to it.
		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		for (int i = 0; i < numbers.length; i++) {
			// Inflating with the container as parent but not attaching gives the row LinearLayout
			// params, which the HALF_BALL branch below casts and changes.
			View row = LayoutInflater.from(theApplication).inflate(R.layout.component_ball, container, false);
			TextView label = (TextView) row.findViewById(R.id.ball_label);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
			label.setTextColor(getResources().getColor(labelTextColorRes));
			ImageView ball = (ImageView) row.findViewById(R.id.ball_image);

			ball.setImageResource(backgroundDrawableRes);
			// "*" is tested before "-", so "*-5" hides the ball and shows "-5"; a lone "*" gives a
			// hidden ball with an empty label.
			if (numbers[i].startsWith("*")) {
				ball.setVisibility(View.INVISIBLE);
			} else if (numbers[i].startsWith("-")) {
				ball.setImageResource(markedBallBackgroundDrawableRes);
			} else if (numbers[i].equals("HALF_BALL")) {
				ball.setVisibility(View.INVISIBLE);
				// A HALF_BALL entry takes half the layout weight of a normal slot, which the
				// eurojackpot extra row uses to shift its numbers by half a ball.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
				params.weight = 0.5f;
				row.setLayoutParams(params);
			}
			// The first character is dropped only for the two prefixes, so "-07" shows "07" on the
			// marked drawable while "HALF_BALL" keeps its full text.
			label.setText((numbers[i].startsWith("-") || numbers[i].startsWith("*")) ? numbers[i].substring(1) : numbers[i]);
			container.addView(row);
		}
	}

    /**
     * Adds MultiMulti wins
     */
	public void addMultiMultiWins() {
		// Fills three tables: one for each draw of the day, then the prize table; the second
		// header and the third info line are switched on because both draws are shown.
		Object[] res1 = theContent.getLastMultiMultiWins(Content.TYPE_MULTI_14);
		Object[] res2 = theContent.getLastMultiMultiWins(Content.TYPE_MULTI_22);

		addMultiMultiTable(tableMain, res1, false);
		addMultiMultiTable(tableSecond, res2, false);
		// The draw hours are fixed strings here, unlike the results screen, which takes them from
		// the resources.
		updateTimeStr = res1[0] + " 14:00";
		updateTimeStrSecond = res2[0] + " 21:50";
		tvUpdateInfoSecondEnabled = true;		
		tvUpdateInfoThird.setVisibility(View.VISIBLE);

		// Prize data is drawn with graphicPrizes true, which changes the row span of the first
		// column, the font size and the column widths.
		addMultiMultiTable(tablePrizes, theContent.getMultiMultiPrices(), true);
		
		updateTitle();		
	}

    /**
     * Adds MultiMulti table
     * @param t
     * @param data
     */
	private void addMultiMultiTable(TableView t, Object[] data, final boolean graphicPrizes) {
		// Builds a 12-column grid of 22 rows: two header rows, then a base row and a PLUS row for
		// each count of typed numbers from 10 down to 1; columns 0 and 1 are labels and columns 2
		// to 11 hold values.
		t.setVisibility(View.VISIBLE);
		roundInfoView.setVisibility(View.VISIBLE);
		roundInfoView.setText(R.string.multiMultiInfo);
		String[][] vals;
		// Number of header rows and label columns, used by the model for shading and bold text.
		final int fixedRows = 2;
		final int fixedCols = 2;
		String[][] d;

		// Both branches size d the same way, 2 header rows plus 10 pairs of rows, so 22 rows in
		// all.
		if (graphicPrizes) {
			final int rowFormsCount = 10;
			d = new String[2 + rowFormsCount * 2][];
		} else {
			final int rowFormsCount = 10;
			d = new String[2 + rowFormsCount * 2][];
		}
		d[0] = new String[] { "", "", getString(R.string.typed_numbers_count), "", "", "", "", "", "", "", "", "" };
		d[1] = new String[] { "", "", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1" };
		// With graphicPrizes the data must already be a String[][] at runtime, otherwise this cast
		// throws ClassCastException; otherwise the grid is built from data rows.
		if (graphicPrizes) {
			vals = (String[][]) data;
		} else {
			//data - [0] -> data zawiera wyniki pogrupowane w dwa stringi, tzn 10 i 9 kulkowy w jednym string
			for (int i = 0; i < 10 ; i++) {
				// Stops early when data has fewer than 12 entries; with 7 entries only five count
				// rows are built and the rest of d stays null.
				if (i >= data.length - 2)
					break;
				// Each entry from index 2 holds two comma-separated strings: [0] the values of the
				// base row and [1] those of the PLUS row.
				String[] row = (String[]) data[i + 2];
				String[] sliced = row[0].split(",");
				String[] sliced2 = row[1].split(",");
				String[] row1 = new String[sliced.length + 2];
				String[] row2 = new String[sliced2.length + 2];
				// The first pass, i equal to 0, labels the row "10", and the last, i equal to 9,
				// labels it "1", matching the header row d[1].
				row1[1] = "" + (10 - i);
				for (int l = 0; l < sliced.length; l++) {
					row1[l + 2] = sliced[l];
				}
				row2[1] = "PLUS";
				for (int l = 0; l < sliced2.length; l++) {
					row2[l + 2] = sliced2[l];
				}
				// Entry i fills grid rows 2i+2 and 2i+3, so entry 0 sits in rows 2 and 3 and entry
				// 9 in rows 20 and 21.
				d[i * 2 + 2] = row1;
				d[i * 2 + 3] = row2;
			}
			vals = d;
		}

		// A pixel dimension divided by density gives the size in density-independent units; 24 px
		// at density 2 gives 12, and the prize table uses one less, 11.
		float fontSize = getResources().getDimension(R.dimen.wins_table_multi_text_size) / getResources().getDisplayMetrics().density;

		if (graphicPrizes) {
			fontSize = fontSize - 1;
		}
		t.setVals(vals);

		if (graphicPrizes) {
			t.setFontSize(fontSize);
			// Both width arrays have 12 entries, one per column, with column 0 given zero width.
			t.setColSizes(new float[] { 0, 8, 13, 12, 12, 10, 9, 9, 10, 7, 6, 5 });
		} else {
			t.setFontSize(fontSize);
			t.setColSizes(new float[] { 0, 9, 10, 10, 10, 9, 9, 9, 9, 9, 8, 7 });
		}
		// Padding is six units scaled by density, so 12 px at density 2.
		t.setPadding(6 * getResources().getDisplayMetrics().density);

		t.setBackgroundColor(0xFFf6f6f6);
		// The model is asked cell by cell when the table draws; it captures graphicPrizes and the
		// fixed row and column counts.
		t.setTableModel(new TableView.TableViewModel() {
			@Override
			public boolean useSecondaryCellHeight(int row, int col) {
				return false;
			}

			@Override
			public boolean useSecondaryRowLayout(int row) {
				return false;
			}

			@Override
			public int getCellColSpan(int row, int col) {
				// Row 0 has the "typed numbers" caption spanning all 10 value columns from column
				// 2, and the top-left cell spans both label columns.
				if (row == 0 && col == 2) {
					return 10;
				}
				if (row == 0 && col == 0) {
					return 2;
				}
				return 1;
			}

			@Override
			public int getCellRowSpan(int row, int col) {
				// The top-left cell covers both header rows, and column 0 from row 2 spans the
				// data rows: 20 for the wins grid and 10 for the prize grid.
				if (row == 0 && col == 0) {
					return 2;
				}
				if (row == 2 && col == 0) {
					if (graphicPrizes)
						return 10;
					return 20;
				}
				return 1;
			}

			@Override
			public int getTextColor(int row, int col) {
				return 0;
			}

			@Override
			public int getCellBackground(int row, int col) {
				// Shades value cells on even data rows, which are the base rows at 2, 4 up to 20;
				// the PLUS rows between them and all header and label cells stay white.
				if (col > fixedCols - 1 && row > fixedRows - 1 && row % 2 == 0) {
					return 0xFFD2D2D2;
				}
				return 0xFFFFFFFF;
			}

			@Override
			public Paint.Align getCellAlign(int row, int col) {
				return Paint.Align.CENTER;
			}

			@Override
			public boolean isCellFontBold(int row, int col) {
				// Header rows and label columns are bold, the values are regular.
				return col < fixedCols || row < fixedRows;
			}

			@Override
			public Bitmap getBitmap(int row, int col) {
				return null;
			}

			@Override
			public boolean isMultiline(int row, int col) {
				return false;
			}

			@Override
			public float getTextScaleX(int row, int col) {
				return 1f;
			}

			@Override
			public boolean isBottomBorderDisabled(int row, int col) {
				return false;
			}

			@Override
			public boolean isRightBorderDisabled(int row, int col) {
				return false;
			}
		});
	}

	/**
	 * Adds the Lotto Plus wins table, where the first row and the first column are highlighted
	 */
	private void addLottoPlusTable() {
		// res holds [2] the Lotto Plus draw time and [3] its table values, String[][] at runtime;
		// this runs after addWinsSimpleTable and overwrites updateTimeStrSecond with the Lotto
		// Plus time.
		tableSecond.setVisibility(View.VISIBLE);

		Object[] res = theContent.getLastLottoWins();
		tvUpdateInfoSecondEnabled = true;
		updateTimeStrSecond = (String) res[2];
		updateTitle();
		String[][] vals = (String[][]) res[3];

		tableSecond.setVals(vals);
		// Three columns, with the last given zero width in the array.
		tableSecond.setColSizes(new float[] { 30, 35, 0 });
		tableSecond.setBackgroundColor(0xFFf6f6f6);
		float fontSize = getResources().getDimension(R.dimen.wins_table_common_text_size) / getResources().getDisplayMetrics().density;
		// Padding grows with the text: a font size of 12 at density 2 gives 12 × 1.3 × 2 = 31.2,
		// cast down to 31 px.
		tableSecond.setPadding((int) (fontSize * 1.3 * getResources().getDisplayMetrics().density));
		tableSecond.setFontSize(fontSize);

		tableSecond.setTableModel(new TableView.TableViewModel() {
			@Override
			public boolean useSecondaryCellHeight(int row, int col) {
				return false;
			}

			@Override
			public boolean useSecondaryRowLayout(int row) {
				return false;
			}

			@Override
			public int getCellColSpan(int row, int col) {
				return 1;
			}

			@Override
			public int getCellRowSpan(int row, int col) {
				return 1;
			}

			@Override
			public int getTextColor(int row, int col) {
				return 0;
			}

			@Override
			public int getCellBackground(int row, int col) {
				// The first row and first column are the header and share the darker background
				// and bold text.
				if (col == 0 || row == 0)
					return 0xFFD6D6D6; // first row and first col
				return 0xFFFFFFFF;
			}

			@Override
			public Paint.Align getCellAlign(int row, int col) {
				// Amounts in column 2 are right-aligned below the header; every other cell is
				// centred.
				if (row > 0 && col == 2) {
					return Paint.Align.RIGHT;
				}
				return Paint.Align.CENTER;
			}

			@Override
			public boolean isCellFontBold(int row, int col) {
				return col == 0 || row == 0;
			}

			@Override
			public Bitmap getBitmap(int row, int col) {
				return null;
			}

			@Override
			public boolean isMultiline(int row, int col) {
				return false;
			}

			@Override
			public float getTextScaleX(int row, int col) {
				return 1f;
			}

			@Override
			public boolean isBottomBorderDisabled(int row, int col) {
				return false;
			}

			@Override
			public boolean isRightBorderDisabled(int row, int col) {
				return false;
			}
		});
	}

	/**
	 * Adds common table with wins data - 2 cols
	 *
	 * @param secondTable
	 *            whether this is the second wins table
	 */
	private void addWinsSimpleTable(final boolean secondTable) {
		// secondTable picks tableSecond, so callers that draw two tables call this with false
		// first and then true.
		TableView t;
		if (secondTable) {
			t = tableSecond;
		} else {
			t = tableMain;
		}
		t.setVisibility(View.VISIBLE);

		// Every game branch reads [0] as the draw time and [1] as the table values, a String[][]
		// at runtime.
		Object[] res = null;

		switch (currentGame) {
		case LottoApp.GAME_LOTTO:
			// For Lotto both headers get the same time here; addLottoPlusTable, called next,
			// replaces the second one with the Lotto Plus time.
			res = theContent.getLastLottoWins();
			roundInfoView.setVisibility(View.VISIBLE);
			tvUpdateInfoSecondEnabled = true;
			updateTimeStr = (String) res[0];
			updateTimeStrSecond = (String) res[0];
			break;
		case LottoApp.GAME_KASKADA:
			// The Kaskada and Super Szansa branches write only the header of the table being drawn
			// and add the hour suffix, so the two calls together fill both headers.
			res = theContent.getLastKaskadaWins(secondTable);
			tvUpdateInfoSecondEnabled = true;
			if (!secondTable) {
				updateTimeStr = res[0] + theApplication.getString(R.string.lottery_drawing_first_hour);
			} else {
				updateTimeStrSecond = res[0] + theApplication.getString(R.string.lottery_drawing_second_hour);
			}
			break;
		case LottoApp.GAME_EKSTRA_PENSJA:
			res = theContent.getLastEkstraPensjaWins(secondTable);
			tvUpdateInfoSecondEnabled = true;
			if (!secondTable) {
				updateTimeStr = (String) res[0];
			} else {
				updateTimeStrSecond = (String) res[0];
			}
			break;
		case LottoApp.GAME_MINI_LOTTO:
	    	// Mini Lotto and eurojackpot have a single table and do not turn on the second header.
	    	res = theContent.getLastMinilottoWins();
	    	roundInfoView.setVisibility(View.VISIBLE);
	        updateTimeStr = (String) res[0];
			break;
		
		case LottoApp.GAME_SUPER_SZANSA:
			res = theContent.getLastSuperSzansaWins(secondTable);
			tvUpdateInfoSecondEnabled = true;
			if (!secondTable) {
				updateTimeStr = res[0] + theApplication.getString(R.string.lottery_drawing_first_hour);
			} else {
				updateTimeStrSecond = res[0] + theApplication.getString(R.string.lottery_drawing_second_hour);
			}
			break;
			
		case LottoApp.GAME_EURO_JACKPOT:
			res = theContent.getLastEurojackpotWins();
			updateTimeStr = (String) res[0];
			roundInfoView.setVisibility(View.VISIBLE);
		break;
		
		default:
			break;
		}
		updateTitle();
		// This read happens after updateTitle, so the headers are already up to date when the
		// table is filled.
		String[][] vals = (String[][]) res[1];

		t.setVals(vals);

		// The Super Szansa first column is wider because it holds tick images rather than text.
		if (currentGame == LottoApp.GAME_SUPER_SZANSA) {
			t.setColSizes(new float[] { 45, 22, 0 });
		} else {
			t.setColSizes(new float[] { 30, 35, 0 });
		}
		t.setBackgroundColor(0xFFf6f6f6);
		// Final because the model below captures it; the padding uses the same 1.3 factor as
		// addLottoPlusTable.
		final float fontSize = getResources().getDimension(R.dimen.wins_table_common_text_size) / getResources().getDisplayMetrics().density;
		t.setPadding((int) (fontSize * 1.3 * getResources().getDisplayMetrics().density));
		t.setFontSize(fontSize);

		Bitmap ticks7Bitmap = null;
		Bitmap ticks6Bitmap = null;
		Bitmap ticks5Bitmap = null;
		Bitmap ticks4Bitmap = null;
		Bitmap ticks3Bitmap = null;
		Bitmap ticks2Bitmap = null;
		Bitmap ticks1Bitmap = null;		
		// The seven tick images are decoded only for Super Szansa and anew on each call; for other
		// games the locals stay null and getBitmap never returns them.
		if (currentGame == LottoApp.GAME_SUPER_SZANSA) {
			ticks7Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_7);
			ticks6Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_6);
			ticks5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_5);
			ticks4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_4);
			ticks3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_3);
			ticks2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_2);
			ticks1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ss_ticks_1);			
		}
		// Copied into final locals so the anonymous model can capture them.
		final Bitmap bmpTicks7 = ticks7Bitmap;
		final Bitmap bmpTicks6 = ticks6Bitmap;
		final Bitmap bmpTicks5 = ticks5Bitmap;
		final Bitmap bmpTicks4 = ticks4Bitmap;
		final Bitmap bmpTicks3 = ticks3Bitmap;
		final Bitmap bmpTicks2 = ticks2Bitmap;
		final Bitmap bmpTicks1 = ticks1Bitmap;
		
		// The model reads the currentGame field when the table asks, not the value it had when the
		// model was built.
		t.setTableModel(new TableView.TableViewModel() {
			@Override
			public boolean useSecondaryCellHeight(int row, int col) {
				return false;
			}

			@Override
			public boolean useSecondaryRowLayout(int row) {
				return false;
			}

			@Override
			public int getCellColSpan(int row, int col) {
				return 1;
			}

			@Override
			public int getCellRowSpan(int row, int col) {
				// In the first Ekstra Pensja table, row 1 spans two rows, and its column 2 is
				// drawn multiline by isMultiline below.
				if (currentGame == LottoApp.GAME_EKSTRA_PENSJA && !secondTable && row == 1)
					return 2;
				return 1;
			}

			@Override
			public int getTextColor(int row, int col) {
				return 0;
			}

			@Override
			public int getCellBackground(int row, int col) {
				if (col == 0 || row == 0)
					return 0xFFD6D6D6; // first row and first col
				return 0xFFFFFFFF;
			}

			@Override
			public Paint.Align getCellAlign(int row, int col) {
				if (row > 0 && col == 2) {
					return Paint.Align.RIGHT;
				}
				return Paint.Align.CENTER;
			}

			@Override
			public boolean isCellFontBold(int row, int col) {
				return col == 0 || row == 0;
			}

			@Override
			public Bitmap getBitmap(int row, int col) {
				// Only column 0 of rows 1 to 7 gets an image: row 1 shows ss_ticks_7 and row 7
				// shows ss_ticks_1, counting down; other cells draw text.
				if(currentGame == LottoApp.GAME_SUPER_SZANSA) {
					if(col == 0) {
						switch (row) {
						case 1:
							return bmpTicks7;
						case 2:
							return bmpTicks6;
						case 3:
							return bmpTicks5;
						case 4:
							return bmpTicks4;
						case 5:
							return bmpTicks3;
						case 6:
							return bmpTicks2;
						case 7:
							return bmpTicks1;							
						default:
							break;
						}
					}
				}
				return null;
			}

			@Override
			public boolean isMultiline(int row, int col) {
				return currentGame == LottoApp.GAME_EKSTRA_PENSJA && row == 1 && col == 2;
			}

			@Override
			public float getTextScaleX(int row, int col) {
				return 1f;
			}

			@Override
			public boolean isBottomBorderDisabled(int row, int col) {
				return false;
			}

			@Override
			public boolean isRightBorderDisabled(int row, int col) {
				return false;
			}
		});
	}	

	/**
	 * Builds the archive table for requestedDateFields from cached JSON: one main row per draw,
	 * plus extra rows for Lotto Plus, Ekstra Premia or SUPER SZANSA results that belong to it, and
	 * records which rows join their neighbours so the model can drop borders.
	 */
	private void addArchiveTable() {
		JSONObject res = null;
		JSONArray ekstraPensjaA = null;
		JSONArray plusA = null;
		JSONArray archiveA = null;
		// Starts as an empty array, so when the "Superszansa" key is missing or parsing fails
		// earlier, the Super Szansa lookup below finds nothing and no extra rows are added.
		JSONArray superSzansa = new JSONArray();

		// A date stored in the settings takes priority, so a date chosen through the picker wins
		// over the value set in onCreateView.
		if (theSettings.getTemporaryRequestedArchiveDate() != null) {
			requestedDateFields = theSettings.getTemporaryRequestedArchiveDate();
		}
		if (requestedDateFields != null) {
			Debug.debug("addArchiveTable() " + requestedDateFields.year + "." + requestedDateFields.month + "." + requestedDateFields.dayOfMonth);
		} else {
			Debug.debug("addArchiveTable()");
		}

		try {
			// Asks for today's archive when the chosen day is today, else the stored one; when
			// that is null it falls back to the non-today archive, and with neither it returns
			// before the date button is shown.
			res = theContent.getLastArchive(requestedDateFields.isTheSameDay(todayDateFields));
			if (res == null) {
				//try for old value (hope not today's)
				Debug.debug("Loading PAST results.");
				res = theContent.getLastArchive(false);
			}
			if (res == null) {
				//there is no archive, even old one
				Debug.error("No archive either for today nor past.");
				return;
			}
			Debug.debugMore(res.toString(2));
			// getJSONArray throws when the game's key is absent; the catch below then leaves
			// archiveA null and the method returns after showing the date button.
			switch (currentGame) {
				case LottoApp.GAME_LOTTO:
					archiveA = res.getJSONArray("Lotto");
					break;
				case LottoApp.GAME_KASKADA:
					archiveA = res.getJSONArray("Kaskada");
					break;
				case LottoApp.GAME_MULTI_MULTI:
					archiveA = res.getJSONArray("MM");
					break;
				case LottoApp.GAME_EKSTRA_PENSJA:
					archiveA = res.getJSONArray("EkstraPensja");
					ekstraPensjaA = res.optJSONArray("EkstraPremia");
					break;
				case LottoApp.GAME_MINI_LOTTO:
					archiveA = res.getJSONArray("Mini");
					break;
				case LottoApp.GAME_SUPER_SZANSA:
					archiveA = res.getJSONArray("SS");
					break;
				case LottoApp.GAME_EURO_JACKPOT:
					archiveA = res.getJSONArray("Eurojackpot");
					break;
				default:
			}

			// Plus and EkstraPremia use optJSONArray, so an absent key gives null rather than an
			// exception, and their extra rows are simply left out.
			plusA = res.optJSONArray("Plus");
			superSzansa = res.getJSONArray("Superszansa");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The date button is shown even when the archive has no rows for this game, so the user
		// can pick another day.
		btnChooseDate.setVisibility(View.VISIBLE);

		if (archiveA == null || archiveA.length() == 0) {
			return;
		}

		int length = archiveA.length();

		String data;
		String[] sliced;
		String[] row;
		String numbers;
		// tableRows collects every row in display order; the index lists hold positions within it,
		// not positions in archiveA.
		List<String[]> tableRows = new ArrayList<String[]>();
		List<Integer> bottomLinesIndexes = new LinkedList<Integer>();
		List<Integer> bottomLinesIndexesForSzansa = new LinkedList<Integer>();
		List<Integer> superSzansaRows = new LinkedList<Integer>();
		HashMap<Integer, JSONObject> superSzansaMap = new HashMap<Integer, JSONObject>();

		// Counters of extra rows added so far: r2 for Lotto, r3 for Ekstra Pensja, and r1 for the
		// games that use bottomLinesIndexesForSzansa; only one grows per game, and i plus it gives
		// the index of the current draw's row.
		int r1 = 0;
		int r2 = 0;
		int r3 = 0;

		//collect superszansa data
		for (int i = 0; i < superSzansa.length(); i++) {
			// Super Szansa results are keyed by their draw number, which the archive rows
			// reference through superszansa_id; a malformed entry is logged and skipped.
			try {
				JSONObject superSzansaRow = (JSONObject) superSzansa.get(i);
				superSzansaMap.put(superSzansaRow.getInt("num_losowania"), superSzansaRow);
			} catch (JSONException e) {
				Log.d(TAG, "addArchiveTable: " + e.getLocalizedMessage(), e);
			}
		}

		// A JSONException inside one draw drops the rest of that draw, while rows added before the
		// exception stay in the table.
		for (int i = 0; i < length; i++) {
			try {
				res = archiveA.getJSONObject(i);

				// Only Multi Multi, Kaskada and Super Szansa keep the time part of data_losowania;
				// the other games keep the text before the first space.
				if (currentGame != LottoApp.GAME_MULTI_MULTI && currentGame != LottoApp.GAME_KASKADA && currentGame != LottoApp.GAME_SUPER_SZANSA) {
					data = res.getString("data_losowania").split(" ")[0];
				} else {
					data = res.getString("data_losowania");
				}
				//removing times "hh:00" to shorten the string
				//but only in case we are fairly certain what the string is
				if (data.matches(".*:[0-9][0-9]:00")) {
					// Drops a trailing ":00" seconds field, so "X 21:40:00" becomes "X 21:40"; the
					// checks below then remove midnight times, so "X 00:00:00" ends as "X".
					data = data.substring(0, data.length() - 3);
				}
				if (data.endsWith(" 0:00")) {
					data = data.substring(0, data.length() - 5);
				}
				if (data.endsWith(" 00:00")) {
					data = data.substring(0, data.length() - 6);
				}

				// Spaces become line breaks so the date and the time stack inside the cell.
				data = data.replaceAll(" ", "\n");
				numbers = res.getString("numerki");
				// The numbers are parsed, sorted ascending and turned back into strings, so the
				// table shows them in order whatever order the JSON uses.
				sliced = numbers.split(",");
				int[] numbersAsInt = StrLib.getIntArrayFromString(sliced);
				Arrays.sort(numbersAsInt);			
				sliced = StrLib.getStringArrayFromInt(numbersAsInt);
				
				JSONObject superSzansaRowData = null;
				Integer superSzansaId = null;
				// A draw without superszansa_id keeps a null id; the map has only int keys, so
				// containsKey(null) is false and no SUPER SZANSA row follows.
				try {
					superSzansaId = res.getInt("superszansa_id");
				} catch (JSONException e) {
					//ignore it, just it's null which is ok
				}
				
				String[] superSzansaNumbers= null;
				if(superSzansaMap.containsKey(superSzansaId)) {
					superSzansaRowData = superSzansaMap.get(superSzansaId);	
					superSzansaNumbers = superSzansaRowData.getString("numerki").split(",");			
				}

				// Lotto rows have 8 cells: draw number, date and six numbers.
				if (currentGame == LottoApp.GAME_LOTTO) {
					row = new String[] { res.getString("num_losowania"), data, sliced[0], sliced[1], sliced[2], sliced[3], sliced[4], sliced[5] };
					tableRows.add(row);
					if (plusA != null) {
						for (int j = 0; j < plusA.length(); j++) {
							JSONObject plusRow = plusA.getJSONObject(j);
							// Plus rows match on the raw data_losowania string, before the
							// trimming above, so both arrays must use the same text for a draw.
							if (res.getString("data_losowania").equals(plusRow.opt("data_losowania")))
								try {
									numbers = plusRow.getString("numerki");
					            	numbersAsInt = StrLib.getIntArrayFromString(numbers.split(","));
									Arrays.sort(numbersAsInt);			
									String[] sliced2 = StrLib.getStringArrayFromInt(numbersAsInt);
									row = new String[] { "", "PLUS", sliced2[0], sliced2[1], sliced2[2], sliced2[3], sliced2[4], sliced2[5] };
									tableRows.add(row);
									
									// Records the row just above the new one, here the main row,
									// so its bottom border is dropped and the two rows read as one
									// draw; for i equal to 0 and r2 equal to 0 the main row is 0
									// and the Plus row 1.
									bottomLinesIndexes.add(i + r2);	
									r2++;									
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}					
					
					// The SUPER SZANSA row goes after any Plus row; continuing the example it
					// lands at index 2, index 1 loses its bottom border and index 2 is marked in
					// superSzansaRows.
					if(superSzansaMap.containsKey(superSzansaId)) {
						row = new String[] { "", "SUPER SZANSA", "", superSzansaNumbers[0], superSzansaNumbers[1], superSzansaNumbers[2], superSzansaNumbers[3],
								superSzansaNumbers[4], superSzansaNumbers[5], superSzansaNumbers[6]};
						tableRows.add(row);						
						// After this increment the next draw's main row is at i plus r2, so with i
						// equal to 1 and r2 equal to 2 it lands at index 3.
						bottomLinesIndexes.add(i + r2);
						superSzansaRows.add(i + r2 + 1);
						r2++;	
					}
					
				} else if (currentGame == LottoApp.GAME_KASKADA) {
					// Kaskada needs twelve numbers: column k stacks the k-th and (k+6)-th
					// smallest, so sorted 1 to 12 give "1\n7" up to "6\n12"; the draw number gets
					// an extra line so both cells are two lines high.
					row = new String[] { res.getString("num_losowania") + "\n ", data, null, sliced[0] + "\n" + sliced[6], sliced[1] + "\n" + sliced[7], sliced[2] + "\n" + sliced[8], sliced[3] + "\n" + sliced[9], sliced[4] + "\n" + sliced[10], sliced[5] + "\n" + sliced[11], null };
					tableRows.add(row);
					if(superSzansaMap.containsKey(superSzansaId)) {
						row = new String[] { "", "SUPER SZANSA", "", superSzansaNumbers[0], superSzansaNumbers[1], superSzansaNumbers[2], superSzansaNumbers[3],
								superSzansaNumbers[4], superSzansaNumbers[5], superSzansaNumbers[6]};
						tableRows.add(row);						
						bottomLinesIndexesForSzansa.add(i + r1);
						superSzansaRows.add(i + r1 + 1);
						r1++;	
					}
					
				} else if (currentGame == LottoApp.GAME_MULTI_MULTI) {
					// A "plus" value of "0" is shown as "-".
					String plus = res.getString("plus");
					if ("0".equals(plus)) {
						plus = "-";
					}
					// Multi Multi needs twenty numbers: column k stacks sliced[k], [k+5], [k+10]
					// and [k+15], so each of the five columns shows four numbers; the draw number
					// and date are padded to four lines to match.
					row = new String[] { res.getString("num_losowania") + "\n \n \n ", data + "\n \n ", null, sliced[0] + "\n" + sliced[5] + "\n" + sliced[10] + "\n" + sliced[15], sliced[1] + "\n" + sliced[6] + "\n" + sliced[11] + "\n" + sliced[16], sliced[2] + "\n" + sliced[7] + "\n" + sliced[12] + "\n" + sliced[17], sliced[3] + "\n" + sliced[8] + "\n" + sliced[13] + "\n" + sliced[18], sliced[4] + "\n" + sliced[9] + "\n" + sliced[14] + "\n" + sliced[19], null, plus + "\n \n \n " };
					tableRows.add(row);
					if(superSzansaMap.containsKey(superSzansaId)) {
						row = new String[] { "", "SUPER SZANSA", "", superSzansaNumbers[0], superSzansaNumbers[1], superSzansaNumbers[2], superSzansaNumbers[3],
								superSzansaNumbers[4], superSzansaNumbers[5], superSzansaNumbers[6]};
						tableRows.add(row);						
						bottomLinesIndexesForSzansa.add(i + r1);
						superSzansaRows.add(i + r1 + 1);
						r1++;	
					}					
					
				} else if (currentGame == LottoApp.GAME_MINI_LOTTO) {
					// Mini Lotto rows have 7 cells: draw number, date and five numbers.
					row = new String[] { res.getString("num_losowania"), data, sliced[0], sliced[1], sliced[2], sliced[3], sliced[4] };
					tableRows.add(row);		
					if(superSzansaMap.containsKey(superSzansaId)) {
						row = new String[] { "", "SUPER SZANSA", "", superSzansaNumbers[0], superSzansaNumbers[1], superSzansaNumbers[2], superSzansaNumbers[3],
								superSzansaNumbers[4], superSzansaNumbers[5], superSzansaNumbers[6]};
						tableRows.add(row);						
						bottomLinesIndexesForSzansa.add(i + r1);
						superSzansaRows.add(i + r1 + 1);
						r1++;	
					}					
				} else if (currentGame == LottoApp.GAME_EKSTRA_PENSJA) {
					// Ekstra Pensja rows have 10 cells: an empty spacer, five sorted numbers, a
					// second spacer and the extra number in the last cell.
					row = new String[] { res.getString("num_losowania"), data, "", sliced[0], sliced[1], sliced[2], sliced[3], sliced[4], "", res.getString("extra") };
					tableRows.add(row);
					if (ekstraPensjaA != null) {

						for (int j = 0; j < ekstraPensjaA.length(); j++) {
							// Ekstra Premia rows match on the raw data_losowania string, like the
							// Plus rows, and are counted with r3.
							JSONObject r = ekstraPensjaA.getJSONObject(j);
							// tutaj porownujemy "Data_losowania" z tabeli main, i
							// "data_losowania" z tabeli premia
							if (res.getString("data_losowania").equals(r.opt("data_losowania")))
								try {
									numbers = r.getString("numerki");
									numbersAsInt = StrLib.getIntArrayFromString(numbers.split(","));
									Arrays.sort(numbersAsInt);			
									String[] sliced2 = StrLib.getStringArrayFromInt(numbersAsInt);
									
									row = new String[] { "", "Ekstra Premia", "", sliced2[0], sliced2[1], sliced2[2], sliced2[3], sliced2[4], "", r.getString("extra") };
									tableRows.add(row);
									bottomLinesIndexes.add(i + r3);
									r3++;
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
					if(superSzansaMap.containsKey(superSzansaId)) {
						row = new String[] { "", "SUPER SZANSA", "", superSzansaNumbers[0], superSzansaNumbers[1], superSzansaNumbers[2], superSzansaNumbers[3],
								superSzansaNumbers[4], superSzansaNumbers[5], superSzansaNumbers[6]};
						tableRows.add(row);						
						// For Ekstra Pensja the SUPER SZANSA row also goes into
						// bottomLinesIndexes, as for Lotto, so it does not get the secondary cell
						// height.
						bottomLinesIndexes.add(i + r3);
						superSzansaRows.add(i + r3 + 1);
						r3++;	
					}					
				
				} else if (currentGame == LottoApp.GAME_SUPER_SZANSA) {
					// Super Szansa rows keep the numbers in the order the JSON gives them rather
					// than the sorted copy, and turn the date's line breaks back into spaces.
					String[] dodatkowa = res.getString("numerki").split(",");
					row = new String[] { res.getString("num_losowania"), data != null ? data.replace('\n', ' ') : null, dodatkowa[0], dodatkowa[1], dodatkowa[2], dodatkowa[3], dodatkowa[4], dodatkowa[5], dodatkowa[6]};
					tableRows.add(row);
				} else if (currentGame == LottoApp.GAME_EURO_JACKPOT) {
					// Eurojackpot rows have 9 cells: draw number, date, five main numbers in JSON
					// order and two extra numbers.
					String[] numerki = res.getString("numerki").split(",");
					String[] extra = res.getString("extra").split(",");
					String[] wiersz = new String[9];
					wiersz[0] = res.getString("num_losowania");
					wiersz[1] = data != null ? data.replace('\n', ' ') : null;
					wiersz[2] = numerki[0];
					wiersz[3] = numerki[1];
					wiersz[4] = numerki[2];
					wiersz[5] = numerki[3];
					wiersz[6] = numerki[4];
					wiersz[7] = extra[0];
					wiersz[8] = extra[1];
					tableRows.add(wiersz);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// toArray fills vals, which is already sized to the row count, so no second array is
		// created.
		String[][] vals = new String[tableRows.size()][];
		tableMain.setVals(tableRows.toArray(vals));
		// A pixel dimension divided by density gives density-independent units; on screens 320
		// units wide or narrower the text shrinks by a tenth.
		float fontSize = getResources().getDimension(R.dimen.wins_table_archive_text_size) / getResources().getDisplayMetrics().density;
		if (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density <= 320) {
			fontSize *= 0.9f;
		}
		tableMain.setFontSize(fontSize);

		// Used only in the two-argument padding for Kaskada and Multi Multi; with a font size of
		// 10 at density 2, Kaskada gets (18 − 12 + 20) × 2 = 52 px and Multi Multi (18 − 12 + 40)
		// × 2 = 92 px, growing with the number of stacked lines.
		int extraText = 18;
		int startNumIndex;
		int finalNumIndex;
		// Each game gets column widths for its main rows and a second set through setColSizesAlt;
		// startNumIndex and finalNumIndex bound the number columns whose right border the model
		// drops so the numbers read as one block.
		if (currentGame == LottoApp.GAME_LOTTO) {
			tableMain.setColSizes(new float[] { 16, 30, 9, 9, 9, 9, 9, 9 });
			tableMain.setColSizesAlt(new float[] { 16, 30, .7f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , .7f });
			tableMain.setPadding((int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 7;
		} else if (currentGame == LottoApp.GAME_KASKADA) {
			tableMain.setColSizes(new float[] { 15, 30, 1, 9, 9, 9, 9, 9, 9, 1 });
			tableMain.setColSizesAlt(new float[] { 15, 30, 1.7f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 7.5285f , 1.7f });
			tableMain.setPadding((int) ((extraText - 12 + fontSize * 2) * getResources().getDisplayMetrics().density), (int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 9;
		} else if (currentGame == LottoApp.GAME_MULTI_MULTI) {
			tableMain.setColSizes(new float[] { 15, 30, 1.5f, 9, 9, 9, 9, 9, 1.5f , 7});
			tableMain.setColSizesAlt(new float[] { 15, 30, 3f, 6 , 6 , 6 , 6 , 6 , 6 , 6 , 3f , 7 });
			tableMain.setPadding((int) ((extraText - 12 + fontSize * 4) * getResources().getDisplayMetrics().density), (int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 8;
		} else if (currentGame == LottoApp.GAME_MINI_LOTTO) {
			tableMain.setColSizes(new float[] { 15, 30, 11, 11, 11, 11, 11 });
			tableMain.setColSizesAlt(new float[] { 15, 30, 1.6f, 7.4f, 7.4f, 7.4f, 7.4f, 7.4f, 7.4f, 7.4f, 1.6f });
			tableMain.setPadding((int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 6;
		} else if (currentGame == LottoApp.GAME_EKSTRA_PENSJA) {
			tableMain.setColSizes(new float[] { 15, 30, .5f, 9.4f, 9.4f, 9.4f,  9.4f,  9.4f, .5f, 7});
			tableMain.setColSizesAlt(new float[] { 15, 30, 2f, 6.2857f, 6.2857f, 6.2857f,  6.2857f,  6.2857f, 6.2857f, 6.2857f, 2f, 7f});
			tableMain.setPadding((int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 8;	
		} else if (currentGame == LottoApp.GAME_SUPER_SZANSA) {
			tableMain.setColSizes(new float[] { 15, 35, 7f, 7f, 7f, 7f, 7f, 7f, 7f });
			tableMain.setColSizesAlt(new float[] { 15, 35, 7f, 7f, 7f, 7f, 7f, 7f, 7f });
			tableMain.setPadding((int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 8;			
		} else if (currentGame == LottoApp.GAME_EURO_JACKPOT) {
			tableMain.setColSizes(new float[] { 14, 25.5f, 8.5f, 8.5f, 8.5f, 8.5f, 8.5f, 8.5f, 8.5f });
			tableMain.setColSizesAlt(new float[] { 15, 35, 7f, 7f, 7f, 7f, 7f, 7f, 7f });
			tableMain.setPadding((int) (18 * getResources().getDisplayMetrics().density));
			startNumIndex = 2;
			finalNumIndex = 6;			
		} else {
			// With both indexes 10 the border range is empty, so no right border is dropped for an
			// unknown game.
			startNumIndex = 10;
			finalNumIndex = 10;
		}

		tableMain.setBackgroundColor(0xFFf6f6f6);

		tableMain.setTableModel(new TableView.TableViewModel() {
			@Override
			public boolean useSecondaryCellHeight(int row, int col) {
				// A row gets the secondary cell height when the row above it is in
				// bottomLinesIndexesForSzansa, which marks the SUPER SZANSA rows for Kaskada,
				// Multi Multi and Mini Lotto.
				return bottomLinesIndexesForSzansa.contains(row - 1);
			}

			@Override
			public boolean useSecondaryRowLayout(int row) {
				// Flags the SUPER SZANSA rows recorded while building.
				return superSzansaRows.contains(row);
			}
			
			@Override
			public int getCellColSpan(int row, int col) {
				return 1;
			}

			@Override
			public int getCellRowSpan(int row, int col) {
				return 1;
			}

			@Override
			public int getTextColor(int row, int col) {
				return 0;
			}

			@Override
			public int getCellBackground(int row, int col) {
				return 0xFFFFFFFF;
			}

			@Override
			public Paint.Align getCellAlign(int row, int col) {
				// Column 1 holds the date and is right-aligned; every other column is centred.
				if(col == 1) {
					return Paint.Align.RIGHT;
				}
				return Paint.Align.CENTER;
			}

			@Override
			public boolean isCellFontBold(int row, int col) {
				return false;
			}

			@Override
			public Bitmap getBitmap(int row, int col) {
				return null;
			}

			@Override
			public boolean isMultiline(int row, int col) {
				// Always multiline, because the date and the stacked Kaskada and Multi Multi cells
				// contain line breaks.
				return true;
			}

			@Override
			public float getTextScaleX(int row, int col) {
				return 1f;
			}

			@Override
			public boolean isBottomBorderDisabled(int row, int col) {
				// Drops the bottom border of any row followed by a Plus, Ekstra Premia or SUPER
				// SZANSA row of the same draw.
				return bottomLinesIndexes.contains(row) ||  bottomLinesIndexesForSzansa.contains(row);
			}

			@Override
			public boolean isRightBorderDisabled(int row, int col) {
				// For eurojackpot, start 2 and final 6 join the five main numbers in columns 2 to
				// 6, and dropping column 7's border joins the two extras in columns 7 and 8.
				if (currentGame == LottoApp.GAME_EURO_JACKPOT) {
					if (col == 7) {
						return true;
					}
				}
				// SUPER SZANSA rows have seven numbers in columns 3 to 9, so their borders are
				// dropped from startNumIndex up to column 9.
				if(superSzansaRows.contains(row)) {
					return col >= startNumIndex && col < 10;
				} else {
					return col >= startNumIndex && col < finalNumIndex;
				}
			}
		});
		
		tableMain.setVisibility(View.VISIBLE);
		tableMain.setRowsSelectable(true);
	}

	/**
	 * Switches the game and redraws from cached content without queuing a data request.
	 */
	public synchronized void setGame(int game) {
		this.currentGame = game;
		refreshScreen();
	}
	
	public int getGame() {
		return currentGame;
	}

	/**
	 * Mode of whatever the activity currently shows, as opposed to getCurrentScreenMode, which is
	 * this instance's fixed mode.
	 */
	public int getCurrentGlobalMode() {
		return getMainActivity().getCurrentMode();
	}

	public int getCurrentScreenMode() {
		return currentMode;
	}

    /**
     * Request for archive data for specified date
     * @param date - archive date
     */
	private void requestNewArchiveData(CalendarFields date) {
		// Stores the date in the settings as well, so addArchiveTable and a recreated screen both
		// pick it up.
		this.requestedDateFields = date;
		theSettings.setTemporaryRequestedArchiveDate(this.requestedDateFields);
		updateTask = new ArchiveResultsRequest(theApplication, date, theContent, requestedDateFields.isTheSameDay(todayDateFields), getMainActivity());
		// Queued under ARCHIVE_TASK_TAG without an isTaskExists check; onClick refuses to open the
		// picker while such a task exists, which keeps it to one pending request.
		taskManager.addTask(ARCHIVE_TASK_TAG, updateTask);
		getMainActivity().updateProgressBar();
	}

    /**
     * Draws/updates screen titles
     */
	private void updateTitle() {
		// Builds the header lines from the mode label, the game name and the time strings the add*
		// methods left behind, then sets per-game colours and hides the Super Szansa labels
		// outside results mode.
		Debug.debug("updateTitle() " + currentGame + " " + currentMode);

		String btn;			
		String label;
		switch (currentMode) {
		case LottoApp.MODE_RESULTS:
			label = getString(R.string.gameResult_1);
			break;
		case LottoApp.MODE_WINS:
			label = getString(R.string.gameWins_1);
			// In wins mode the date button is made invisible and restyled with the refresh
			// selector background.
			Button b = ((Button) btnChooseDate);
			b.setVisibility(View.INVISIBLE);
			b.setText("");			
			b.setBackgroundResource(R.drawable.selector_bt_refresh);		
			break;
		case LottoApp.MODE_ARCHIVE:
			label = getString(R.string.gameArchive);
			break;
		default:
			label = "";
			break;
		}
		// currentGame indexes this array directly, so the GAME_ ids are expected to run from 0 to
		// 7 in this order.
		int[] labels = new int[] { R.string.gameNameLotto, R.string.gameNameKaskada, R.string.gameNameMulti, R.string.gameNameEkstraPensja, R.string.gameNameMiniLotto, 0, R.string.gameNameSuperSzansa, R.string.gameNameEurojackpot };
		
		btn = "";
		// On portrait screens of normal size or smaller, wins headers get a line break before the
		// date so long titles wrap there.
		if (	this.currentMode == LottoApp.MODE_WINS &&
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
				(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			btn = "\n"; 			
		}
			
		String title;
		// With no time text the header shows only the mode label and the game name.
		if (updateTimeStr != null && updateTimeStr.length() > 0) {
			title = label + getString(labels[currentGame]) + btn + getString(R.string.onDay) + updateTimeStr;
		} else {
			title = label + getString(labels[currentGame]);
		}
				
		titleView.setText(title);
		// Every game except Lotto gets the first Super Szansa label; Lotto shows its Super Szansa
		// date only in the second label.
		if (currentGame != LottoApp.GAME_LOTTO) {
			screen_results_super_szansa_1.setVisibility(View.VISIBLE);
			screen_results_super_szansa_1.setText(label + "Super Szansa" + getString(R.string.onDay) + btn + updateTimeStr);
		} else {
			screen_results_super_szansa_1.setVisibility(View.GONE);
		}
		
		// Lotto and Ekstra Pensja name their second draws Lotto Plus and Ekstra Premia; other
		// games repeat their own name with the second time.
		if (tvUpdateInfoSecondEnabled) {
			tvUpdateInfoSecond.setVisibility(View.VISIBLE);		
			screen_results_super_szansa_2.setVisibility(View.VISIBLE);
			
			if (updateTimeStrSecond != null && updateTimeStrSecond.length() > 0) {
				if (currentGame == LottoApp.GAME_LOTTO) {
					tvUpdateInfoSecond.setText(label + getString(R.string.gameNameLottoPlus) + btn + getString(R.string.onDay) + updateTimeStrSecond);
				} else if (currentGame == LottoApp.GAME_EKSTRA_PENSJA) {
					tvUpdateInfoSecond.setText(label + getString(R.string.gameNameEkstraPremia) + btn + getString(R.string.onDay) + updateTimeStrSecond);
				} else {
					tvUpdateInfoSecond.setText(label + getString(labels[currentGame]) + btn + getString(R.string.onDay)  + updateTimeStrSecond);
				}	
				
				screen_results_super_szansa_2.setText(label + "Super Szansa" + btn + getString(R.string.onDay) + updateTimeStrSecond);				
			} else {
				if (currentGame == LottoApp.GAME_LOTTO) {
					tvUpdateInfoSecond.setText(label + getString(R.string.gameNameLottoPlus));
				} else {
					tvUpdateInfoSecond.setText(label + getString(labels[currentGame]));
				}
				
				screen_results_super_szansa_2.setText(label + "Super Szansa");
			}
		} else {
			tvUpdateInfoSecond.setVisibility(View.GONE);
			screen_results_super_szansa_2.setVisibility(View.GONE);
		}
		
		// These two games have a single header line, so the first Super Szansa text moves into the
		// second label, which sits next to the second row of squares used by Ekstra Pensja.
		if(currentGame == LottoApp.GAME_EKSTRA_PENSJA || currentGame == LottoApp.GAME_EURO_JACKPOT) {
			
			screen_results_super_szansa_2.setText(screen_results_super_szansa_1.getText());
			screen_results_super_szansa_2.setVisibility(View.VISIBLE);		
			screen_results_super_szansa_1.setVisibility(View.GONE);
			
		}

		// title text colors per game
		if (currentGame == LottoApp.GAME_LOTTO) {
			// Lotto and Ekstra Pensja colour only the second Super Szansa label, since the first
			// is hidden for them.
			titleView.setTextColor(0xFF005FAD);
			tvUpdateInfoSecond.setTextColor(0xFF005FAD);
			screen_results_super_szansa_2.setTextColor(0xFF005FAD);
		} else if (currentGame == LottoApp.GAME_KASKADA) {
			titleView.setTextColor(0xFF139233);
			tvUpdateInfoSecond.setTextColor(0xFF139233);
			screen_results_super_szansa_1.setTextColor(getResources().getColor(R.color.game_color_kaskada));
			screen_results_super_szansa_2.setTextColor(getResources().getColor(R.color.game_color_kaskada));
		} else if (currentGame == LottoApp.GAME_MULTI_MULTI) {
			titleView.setTextColor(0xFF951B81);
			tvUpdateInfoSecond.setTextColor(0xFF951B81);
			tvUpdateInfoThird.setTextColor(0xFF951B81);
			screen_results_super_szansa_1.setTextColor(getResources().getColor(R.color.game_color_multi_multi));
			screen_results_super_szansa_2.setTextColor(getResources().getColor(R.color.game_color_multi_multi));
		} else if (currentGame == LottoApp.GAME_EKSTRA_PENSJA) {
			titleView.setTextColor(getResources().getColor(R.color.ekstra_pensja_color));
			tvUpdateInfoSecond.setTextColor(getResources().getColor(R.color.ekstra_pensja_color));
			screen_results_super_szansa_2.setTextColor(getResources().getColor(R.color.ekstra_pensja_color));
		} else if (currentGame == LottoApp.GAME_SUPER_SZANSA) {
			titleView.setTextColor(getResources().getColor(R.color.game_color_super_szansa));
			tvUpdateInfoSecond.setTextColor(getResources().getColor(R.color.game_color_super_szansa));
			screen_results_super_szansa_1.setTextColor(getResources().getColor(R.color.game_color_super_szansa));
			screen_results_super_szansa_2.setTextColor(getResources().getColor(R.color.game_color_super_szansa));
		} else if (currentGame == LottoApp.GAME_EURO_JACKPOT) {
			titleView.setTextColor(getResources().getColor(R.color.game_color_ej_text));
			tvUpdateInfoSecond.setTextColor(getResources().getColor(R.color.game_color_ej_text));
			screen_results_super_szansa_1.setTextColor(getResources().getColor(R.color.game_color_ej_text));
			screen_results_super_szansa_2.setTextColor(getResources().getColor(R.color.game_color_ej_text));
		}	    				
		
	    // Runs last, so in wins and archive modes the Super Szansa labels stay hidden whatever the
	    // branches above set.
	    if(currentMode == LottoApp.MODE_WINS || currentMode == LottoApp.MODE_ARCHIVE) {
			screen_results_super_szansa_1.setVisibility(View.GONE);
			screen_results_super_szansa_2.setVisibility(View.GONE);
	    }
	}

	/**
	 * Overriden from AbstractScreen
	 */
	@Override
	public void notifyTaskFinished(QueueableTask<?,?> task, TaskListener.TaskResult result, boolean isCurrentScreen) {
		// Results arrive before onCreateView has bound the views, so they are ignored until then;
		// the next refreshScreen will still show the cached data.
		if (!viewInitialized) {
			return; // we cannot refresh screen yet - the GUI is just before creation!
		}
		Debug.debug("notifyTaskFinished() " + currentMode + " " + currentGame);

		if (task instanceof DataUpdateTask || task instanceof ArchiveResultsRequest) {
			
			if(task instanceof DataUpdateTask) {
				DataUpdateTask dut = ((DataUpdateTask) task);
				// The retry dialog appears only on the visible screen and only when some updates
				// ran and at least one failed; 1 failed out of 3 gives the partial message, 2 out
				// of 2 the full failure message, and Retry forces a new request.
				if (isCurrentScreen && dut.getUpdatesCount() > 0 && dut.getFailedCount() > 0) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE) {
								requestForData(true);
							}							
						}
					};
					if(dut.getUpdatesCount() != dut.getFailedCount()) {
						MessageBox.show(theActivity, getString(R.string.update_failed_title), getString(R.string.update_partial_failed_message), getString(R.string.retry), getString(R.string.cancel), onClickListener);
					} else {
						MessageBox.show(theActivity, getString(R.string.update_failed_title), getString(R.string.update_failed_message), getString(R.string.retry), getString(R.string.cancel), onClickListener);
					}
				}
			}

			// The visible screen always redraws; a hidden one redraws only when the activity shows
			// another results screen and the task matches what it shows: archive tasks in archive
			// mode, wins tasks for any game in wins mode, results tasks only for the same game.
			if (theActivity.getCurrentScreen() != null && (theActivity.getCurrentScreen() == this)) {
	            refreshScreen();
            } else if (theActivity.getCurrentScreen() instanceof ResultsScreen) {
	            //refresh only if it's necessary
	            if (task instanceof ArchiveResultsRequest) {
					if (getCurrentGlobalMode() == LottoApp.MODE_ARCHIVE) {
	                    refreshScreen();
                    }
                } else if (task instanceof DataUpdateTask) {
	            	DataUpdateTask dut = ((DataUpdateTask) task);
	            	if (getCurrentGlobalMode() == dut.getModeId()) {
						if (getCurrentGlobalMode() == LottoApp.MODE_WINS) {
		                    refreshScreen();
						} else if (getCurrentGlobalMode() == LottoApp.MODE_RESULTS && getGame() == dut.getGameId()) {
		                    refreshScreen();
                        }
                    }
	            }
            }
        }
		// The progress bar is updated for every finished task, including ones that triggered no
		// redraw.
		theActivity.updateProgressBar();
		// The "data not changed" toast is shown only on the visible screen, so hidden screens
		// receiving the same result stay silent.
		if (result == TaskListener.TaskResult.RESULT_DATA_NOT_CHANGED && isCurrentScreen) {
			showInfoDataNotChanged();
		}
	}

	/**
	 * Dispatches by comparing the clicked view with the stored buttons; any TableRow is treated as
	 * an archive row.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnChooseDate) {
			// While a date-driven archive request is queued, the picker is not opened, so a second
			// date cannot be requested before the first finishes.
			if (taskManager.isTaskExists(ARCHIVE_TASK_TAG)) {
				return;
			}
			// CalendarFields months start at 1 and the picker's at 0, so March is stored as 3 and
			// passed as 2; onDateSet adds the 1 back.
			showDatePicker(requestedDateFields.year, requestedDateFields.month - 1, requestedDateFields.dayOfMonth);
		} else if (v == btnRefresh || v == btnRefresh2) {
			refresh();
		} else if (v == btnHowToPlay) {
			LottoHowToPlayDialog d = LottoHowToPlayDialog.newInstance(currentGame);
			d.show(getFragmentManager(), "LottoHowToPlayDialog");
		} else if (v instanceof TableRow) {
			// Only one row stays highlighted: the previous row's cells are deselected before the
			// tapped row's cells are selected.
			if (currentArchiveRowHighlighted != null) {
				for (int i = 0; i < currentArchiveRowHighlighted.getChildCount(); i++) {
					currentArchiveRowHighlighted.getChildAt(i).setSelected(false);
				}
			}
			currentArchiveRowHighlighted = (TableRow) v;

			for (int i = 0; i < currentArchiveRowHighlighted.getChildCount(); i++) {
				currentArchiveRowHighlighted.getChildAt(i).setSelected(true);
			}
		}
	}

	/**
	 * Does nothing while a picker is already open, so a saved-state restore and a button tap
	 * cannot stack two dialogs.
	 */
	private void showDatePicker(int year, int month, int day) {
		if (datePicker != null) {
			return;
		}
		datePicker = new DatePickerExtendedDialog(getActivity(), this, year, month, day);
		datePicker.setOnDismissListener(this);
		datePicker.setTitle(R.string.date_selection);
		datePicker.show();
	}

	/**
	 * Clears datePicker before requesting data, so the dismiss callback that follows no longer
	 * matches it.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		datePicker = null;
		// The picker's zero-based month becomes the one-based month that CalendarFields uses.
		requestNewArchiveData(new CalendarFields(year, monthOfYear + 1, dayOfMonth));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the reference only when the dismissed dialog is the current picker.
		if (dialog == datePicker) {
			datePicker = null;
		}
	}

	/**
	 * Saves the picker's current selection only while it is open; onCreateView checks for DP_DAY
	 * to decide whether to reopen it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (datePicker != null) {
			outState.putInt(DP_DAY, datePicker.getDay());
			outState.putInt(DP_MONTH, datePicker.getMonth());
			outState.putInt(DP_YEAR, datePicker.getYear());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Forces the request, so a refresh works outside the hours in which requestForData would fetch
	 * on its own.
	 */
	private void refresh() {
		requestForData(true);
	}

    /**
     * Shows info that results/wins data has not changed
     */
	private void showInfoDataNotChanged() {
		// Shown only by notifyTaskFinished for the visible screen.
		Toast.makeText(theActivity, R.string.refresh_data_not_changed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Always draws seven squares and leaves missing values blank: a list of four numbers fills
	 * squares 1 to 4 and leaves squares 5 to 7 empty; the container is cleared first, so repeated
	 * calls replace the row.
	 */
	private List<Integer> addSuperSzansaResults(LinearLayout container, int backgroundDrawableRes, final int game, int externalIndex) {
		
		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		
		List<Integer> l = theContent.getSuperSzansaGameResults(game, externalIndex);

		for (int i = 0; i < 7; i++) {
			View row = LayoutInflater.from(theApplication).inflate(R.layout.component_square, container, false);
			TextView label = (TextView) row.findViewById(R.id.square_label);
			ImageView ball = (ImageView) row.findViewById(R.id.square_image);
			ball.setImageResource(backgroundDrawableRes);
			label.setText(l.size() <= i ? "" : String.valueOf(l.get(i)));
			
			// Label colour depends on the game; games without a case, such as GAME_SUPER_SZANSA,
			// keep game_color_super_szansa.
			int id = R.color.game_color_super_szansa;
			switch (game) {
			case LottoApp.GAME_LOTTO:
				id = R.color.game_color_lotto_plus;
				break;
			case LottoApp.GAME_MULTI_MULTI:
				id = R.color.game_color_multi_multi;
				break;			
			case LottoApp.GAME_KASKADA:
				id = R.color.game_color_kaskada;
				break;	
			case LottoApp.GAME_MINI_LOTTO:
				id = R.color.game_color_lotto_plus;
				break;	
			case LottoApp.GAME_EKSTRA_PENSJA:
				id = R.color.game_color_kaskada;
				break;					
			}

			
			label.setTextColor(getResources().getColor(id));
			container.addView(row);			
		}		
		
		return l;
	}
	
    /**
     * Opens the address from the banner click handlers in whatever app handles an ACTION_VIEW
     * intent.
     */
    private void openWebpage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
