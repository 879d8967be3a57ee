/*
 * Switches the screen between a ViewPager of game pages and a fragment holder for back-stack
 * screens. The top bar picks the game and the bottom bar picks the display mode. currentMode and
 * currentGame, with their last* copies, are the shared state read and changed by the bar listener,
 * onPageSelected, onBackPressed and the show* methods, and onSaveInstanceState carries them across
 * recreation. Only one of the pager and the holder is visible at a time: back-stack screens show
 * the holder, and an empty back stack shows the pager. Full data updates go through the
 * application's queued executor, and onTaskFinished reports failures, notifies the pager pages and
 * refreshes the progress bar.
 */
package pl.welveza.mlotto.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.evtario.lib.Debug;
import pl.evtario.lib.MessageBox;
import pl.evtario.lib.OnSelectionChangedListener;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TasksSimpleQueuedExecutor;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.main.Constants;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.main.Settings;
import pl.welveza.mlotto.screens.AboutScreen;
import pl.welveza.mlotto.screens.AbstractScreen;
import pl.welveza.mlotto.screens.ContactFormScreen;
import pl.welveza.mlotto.screens.HelpScreen;
import pl.welveza.mlotto.screens.MainScreen;
import pl.welveza.mlotto.screens.ResultsScreen;
import pl.welveza.mlotto.screens.map.KolekturyMapScreen;
import pl.welveza.mlotto.tasks.AllUpdatesTask;
import pl.welveza.mlotto.tasks.SendContactFormTask;
import pl.welveza.mlotto.views.BottomBar;
import pl.welveza.mlotto.views.TopBar;

/**
 * Page 0 of the pager is the main screen and pages 1-7 are games. About, help, contact and map
 * screens go in the fragment holder on the back stack.
 */
public class MainActivity extends FragmentActivity implements TaskListener, OnSelectionChangedListener, ViewPager.OnPageChangeListener{

	/**
	 * Executor tag for the full update task; requestForAllUpdates checks it so that no second copy
	 * is queued while one exists.
	 */
	private static final String TAG_ALL_UPDATES = "TAG_ALL_UPDATES";

	private LottoApp theApplication;
	private Settings theSettings;
	private Content theContent;
	
	private TasksSimpleQueuedExecutor theTaskExecutor;

	private TopBar topBar;
	private BottomBar bottomBar;

	private ViewPager viewPager;
	private GamesPageAdapter viewPagerAdapter;
	
	/**
	 * Snapshot of the mode and top-bar game taken in setCurrentMode before a switch, so that
	 * leaving the map through back or a game pick can return to them.
	 */
	private int lastCurrentMode;
	private int lastCurrentGame;
	
	private View progressBar;
	private LinearLayout fragmentHolder;
	
	/**
	 * currentGame is -1 for the main screen, and game index n is shown on pager page n+1.
	 */
	private int currentMode = LottoApp.MODE_RESULTS;
	private int currentGame = -1;

	/**
	 * Saved with the instance state, so the full update is requested once per fresh start rather
	 * than on every recreation.
	 */
	private boolean allUpdatesDone = false;
	
	/**
	 * In landscape the bottom bar stays visible with no button selected instead of being hidden;
	 * see hideBottomBarInPortraitMode.
	 */
	private boolean isLandscapeMode;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		theApplication = (LottoApp) getApplication();
		theContent = theApplication.getContent();
		theTaskExecutor = theApplication.getTasksExecutor();
		theSettings = theApplication.getSettings();

		// Initialize components
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnSelectionChangedListener(this);

		bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		bottomBar.setOnSelectionChangedListener(this);

		progressBar = findViewById(R.id.application_progress_bar);
		
		isLandscapeMode = getResources().getBoolean(R.bool.is_landscape);
		
		// The current field values serve as defaults when a key is absent.
		if(savedInstanceState!=null){
			currentMode = savedInstanceState.getInt("currentMode", currentMode);
			currentGame = savedInstanceState.getInt("currentGame", currentGame);
			
			lastCurrentGame = savedInstanceState.getInt("lastCurrentGame", lastCurrentGame);
			lastCurrentMode = savedInstanceState.getInt("lastCurrentMode", lastCurrentMode);
			
			allUpdatesDone = savedInstanceState.getBoolean("allUpdatesDone", allUpdatesDone);
		}
		
		Debug.debug("Current mode: " + currentMode);
		Debug.debug("Current game: " + currentGame);
		
		// This runs before viewPager is assigned, so showMainScreen skips its pager branch here.
		// It only pops holder screens, clears the top-bar selection and resets the mode to
		// results.
		if(currentGame == -1 && getSupportFragmentManager().getBackStackEntryCount() == 0){
			showMainScreen();
		}

		fragmentHolder = (LinearLayout) findViewById(R.id.main_fragment_holder);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
    	viewPager.addOnPageChangeListener(this);

    	// Casting a null adapter gives null, so when the pager has no adapter yet a new one is
    	// created on the support fragment manager.
    	viewPagerAdapter = (GamesPageAdapter) viewPager.getAdapter();
    	
    	if(viewPager.getAdapter() == null){
	    	viewPagerAdapter = new GamesPageAdapter(getSupportFragmentManager());
	    	viewPager.setAdapter(viewPagerAdapter);
	    	
    	}
		
		// Restores the map layout: holder visible, pager and bottom bar hidden.
		if(currentMode == LottoApp.MODE_KOLEKTURY_MAP){
			
			viewPager.setVisibility(View.GONE);
			fragmentHolder.setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.GONE);
		}
        // Any back-stack entry means a holder screen is on top, so the holder must be the visible
        // one.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
        	fragmentHolder.setVisibility(View.VISIBLE);
        	viewPager.setVisibility(View.GONE);
        }
	    // The flag is set straight after the request, so a recreation while the task still runs
	    // does not request again.
	    if(!allUpdatesDone){
	    	requestForAllUpdates();
	    	allUpdatesDone = true;
	    }
	}
	
	@Override
	protected void onDestroy() {
		viewPager.removeOnPageChangeListener(this);
		super.onDestroy();
	}
	/**
	 * Pops every holder screen and returns to results mode. notifyDataSetChanged, together with
	 * POSITION_NONE in the adapter, rebuilds the pages so that they take the reset mode, and then
	 * the pager scrolls to page 0.
	 */
	public synchronized void showMainScreen(){
		removeOtherScreens();
		topBar.setButtonSelected(-1, false);
		currentMode = LottoApp.MODE_RESULTS;
		hideBottomBarInPortraitMode();
		if(viewPager!=null){
			viewPagerAdapter.notifyDataSetChanged();
			viewPager.setVisibility(View.VISIBLE);
			fragmentHolder.setVisibility(View.GONE);
			
			
			viewPager.setCurrentItem(0, true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("lastCurrentMode", lastCurrentMode);
		outState.putInt("lastCurrentGame", lastCurrentGame);

		outState.putInt("currentGame", currentGame);
		outState.putInt("currentMode", currentMode);

		outState.putBoolean("allUpdatesDone", allUpdatesDone);
		
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();

		// Rating box handling:
		if(theSettings.getStartsCounter() >= Constants.RATE_PROMPT_AFTER_STARTS){

			final Handler h = new Handler();
	    	h.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					
					MessageBox.show(	MainActivity.this,
										null,
										getString(R.string.rate_prompt),
										getString(R.string.rate_yes),
										getString(R.string.rate_no),
										getString(R.string.rate_later),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Opens the rating URL built from rate_url plus the
												// package name. The counter becomes -1 only if
												// startActivity does not throw.
												if(which == DialogInterface.BUTTON_POSITIVE){
													Intent myIntent = 	new Intent(Intent.ACTION_VIEW, Uri.parse(
															getString(R.string.rate_url) +
															getPackageName()
												        ));
													try{
														startActivity(myIntent);
														theSettings.setStartsCounter(-1);
													}catch (Throwable e) {
														// The MessageBox shown flag is cleared first so that
														// the error box can appear right after the prompt.
														MessageBox.setMessageAlreadyShown(false);
														MessageBox.show(MainActivity.this, null, getString(R.string.rate_launch_error), getString(R.string.ok), null);
													}
												}
												else if(which == DialogInterface.BUTTON_NEUTRAL){
													// The neutral choice stores -1, the same value
													// stored after opening the store page, while the
													// negative choice stores 0.
													theSettings.setStartsCounter(-1);
												}
												else if(which == DialogInterface.BUTTON_NEGATIVE){
													// Reset starts counter
													theSettings.setStartsCounter(0);
												}
											}});
				}
			}, Constants.RATE_MESSAGE_DELAY);
		}
	}
	
	/**
	 * Pops the other holder screens first, so the back stack holds only this one. The entry name
	 * "about" must match the name that removeOtherScreens pops.
	 */
	private synchronized void showAboutScreen(){
		removeOtherScreens();
		viewPager.setVisibility(View.GONE);
		fragmentHolder.setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment_holder, AboutScreen.newInstance(), "main");

		ft.addToBackStack("about");
        // Allowing state loss lets the commit run even after the state has been saved, but such a
        // commit is not restored on recreation.
        ft.commitAllowingStateLoss();
		hideBottomBarInPortraitMode();
	}
	
	/**
	 * Portrait hides the bottom bar. Landscape keeps it visible and only clears its selection.
	 */
	private void hideBottomBarInPortraitMode(){
		if(!isLandscapeMode){
			bottomBar.setVisibility(View.GONE);
		}else{
			bottomBar.setButtonSelected(-1, false);
		}
	}
	
	/**
	 * Unlike about and help, this pushes the form above any current holder screen without popping
	 * the others or changing pager and holder visibility. After a successful send, onTaskFinished
	 * pops it by its entry name "contact".
	 */
	public void showContactScreen(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment_holder, ContactFormScreen.newInstance(), "main");
        ft.addToBackStack("contact");
        ft.commitAllowingStateLoss();
		hideBottomBarInPortraitMode();
	}
	private synchronized void showHelpScreen(){
		removeOtherScreens();
		viewPager.setVisibility(View.GONE);
		fragmentHolder.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment_holder, HelpScreen.newInstance(), "main");
        
        ft.addToBackStack("help");
        ft.commitAllowingStateLoss();
		hideBottomBarInPortraitMode();
	}
	/**
	 * Does not pop other screens. It clears the top-bar selection and hides the bottom bar in both
	 * orientations.
	 */
	private void showMapScreen(){
		viewPager.setVisibility(View.GONE);
		fragmentHolder.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment_holder, new KolekturyMapScreen(), "main");
        ft.addToBackStack("map");
        ft.commitAllowingStateLoss();
        topBar.setButtonSelected(-1, false);
        bottomBar.setVisibility(View.GONE);
	}
	
	/**
	 * Popping by name with POP_BACK_STACK_INCLUSIVE removes that entry and every entry above it,
	 * and a name not on the stack pops nothing. Going through all four names therefore clears
	 * every holder screen.
	 */
	private void removeOtherScreens(){
		Debug.debug("Removing all screens.");
		this.getSupportFragmentManager().popBackStackImmediate("contact", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		this.getSupportFragmentManager().popBackStackImmediate("about", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		this.getSupportFragmentManager().popBackStackImmediate("help", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		this.getSupportFragmentManager().popBackStackImmediate("map", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	// Back key was pressed by user
	@Override
	public void onBackPressed() {
		Debug.debug("Backstack entry count: " + getSupportFragmentManager().getBackStackEntryCount());
		if (getSupportFragmentManager().getBackStackEntryCount()>0){ 

			// The map check below uses currentMode, not the name of the popped entry. It restores
			// the game and mode saved in setCurrentMode and keeps the bottom bar unselected on
			// page 0.
			getSupportFragmentManager().popBackStackImmediate();
			if(this.currentMode == LottoApp.MODE_KOLEKTURY_MAP){

					topBar.setButtonSelected(lastCurrentGame, false);
					if(viewPager.getCurrentItem() == 0)
						bottomBar.setButtonSelected(-1, false);
					else
						bottomBar.setButtonSelected(lastCurrentMode, false);
					this.currentMode = lastCurrentMode;
			}
			
			// With the back stack empty the pager returns, and the bottom bar is shown only on a
			// game page or in landscape.
			if (getSupportFragmentManager().getBackStackEntryCount()==0){
				
				viewPager.setVisibility(View.VISIBLE);
				fragmentHolder.setVisibility(View.GONE);
				if(viewPager.getCurrentItem() > 0 || isLandscapeMode)
					bottomBar.setVisibility(View.VISIBLE);
			}
		}else{

			// With no holder screen, back first returns from a game page to the main screen, and
			// only the main screen lets the default back behaviour run.
			if(!(getCurrentScreen() instanceof MainScreen)){
				this.showMainScreen();
			}else{
				super.onBackPressed();
			}
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   MenuInflater inflater = getMenuInflater();
	   inflater.inflate(R.menu.main_menu, menu);
	   return true;
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// The keyboard is hidden before switching, since the current screen may hold a focused
		// input field.
		hideKeyboard();
		
		switch (item.getItemId()) {
	        case R.id.menu_item_exit:
	        	this.finish();
	            return true;
	        case R.id.menu_item_about:
	        	showAboutScreen();
	        	return true;
	        case R.id.menu_item_help:
	        	showHelpScreen();
	        	return true;
		}

	    return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onTaskFinished(QueueableTask<?, ?> task, TaskResult result) {

		if(task instanceof AllUpdatesTask){
			AllUpdatesTask allUpdates = (AllUpdatesTask) task;
			// An update counts as failed if the task did not complete or any single update failed.
			// All failing, for example 3 of 3, gives the total-failure texts. Anything else, for
			// example 1 of 3 or a non-completed result with 0 failures, gives the partial notice.
			if((result != TaskResult.RESULT_COMPLETED) || (allUpdates.getUpdatesFailed() != 0)){


				
				String title;
				String message;
				
				if(allUpdates.getUpdatesFailed() == allUpdates.getUpdatesCount()){// TOTAL FAIL

					title = getString(R.string.update_failed_title);
					message = getString(R.string.update_failed_message);
				}
				else{ // PARTIAL FAIL

					title = getString(R.string.notice);
					message = getString(R.string.update_partial_failed_message);
				}
			
				Debug.debug("#### Showing fail message box");
				MessageBox.show(this, 				
						title, 
						message, 
						getString(R.string.retry),
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry queues the full update again through requestForAllUpdates.
								if(which == DialogInterface.BUTTON_POSITIVE){
									requestForAllUpdates();
								}
							}
						});
			}else{
				// On success every fragment in the support manager is refreshed, and the cast
				// requires each one to be an AbstractScreen.
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				for(Fragment f : fragments) {

					((AbstractScreen)f).refreshScreen();
				}
			}
		}
		else if(task instanceof SendContactFormTask){
			// Only a completed send shows the confirmation, whose OK button pops the contact
			// screen and everything above it. A failed send shows an error, and any other result
			// shows nothing.
			if(result == TaskResult.RESULT_COMPLETED)
				MessageBox.show(this, null, getString(R.string.form_has_been_sent), getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.getSupportFragmentManager().popBackStackImmediate("contact", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				});
			else if(result == TaskResult.RESULT_FAILED)
				MessageBox.show(this, getString(R.string.notice), getString(R.string.form_send_error), getString(R.string.ok), null);
		}

		// Every finished task is also passed to each pager page that exists. Each page is told
		// whether it is the one on screen, and pages missing from the adapter's list come back
		// null and are skipped.
		AbstractScreen currentScreen = getCurrentScreen();
		for(int i=0;i<viewPagerAdapter.getCount();i++){
			
			AbstractScreen screen = (AbstractScreen) viewPagerAdapter.getFragmentAtPosition(i);
			if(screen != null){
				Debug.debugMore("Notyfing screen: " + screen);
				screen.notifyTaskFinished(task, result, currentScreen == screen);
			}
		}
		updateProgressBar();
	}
	

	public void requestForAllUpdates(){

		// A new task is queued when the last full update succeeded or no task is queued under the
		// tag. A task that is still pending or running blocks a duplicate. The loading state is
		// reset to NONE before queuing.
		if( (theContent.loadingStateAllUpdates == Content.ContentLoadingState.SUCCESS) || (theTaskExecutor.isTaskExists(TAG_ALL_UPDATES) == false)){
			theContent.loadingStateAllUpdates = Content.ContentLoadingState.NONE;
			
			AllUpdatesTask allUpdatesTask = new AllUpdatesTask(theApplication, this);
			theTaskExecutor.addTask(TAG_ALL_UPDATES, allUpdatesTask);
			updateProgressBar();
		}
	}

	public void setCurrentMode(int mode){
		
		// Leaving the map first pops the top entry, which is the map screen when map mode is
		// current.
		if(this.currentMode == LottoApp.MODE_KOLEKTURY_MAP && getSupportFragmentManager().getBackStackEntryCount()>0){
			getSupportFragmentManager().popBackStackImmediate();
		}
		// The mode and top-bar game are saved before the change so that back and setCurrentGame
		// can restore them after the map.
		this.lastCurrentMode = this.currentMode;
		this.lastCurrentGame = topBar.getButtonSelected();
		
		currentMode = mode;
		if(mode == LottoApp.MODE_KOLEKTURY_MAP){
			
			showMapScreen();
		}
		else{
			bottomBar.setVisibility(View.VISIBLE);
			// Rebuilds the pages so that each ResultsScreen is created again with the new mode.
			// From page 0 it jumps to game 0, which is page 1.
			viewPagerAdapter.notifyDataSetChanged();
			if(viewPager.getCurrentItem() == 0)
				setCurrentGame(0);
		}
	}
	public void setCurrentGame(int gameIndex){
		this.currentGame = gameIndex;
		removeOtherScreens();
		
		if(this.currentMode == LottoApp.MODE_KOLEKTURY_MAP && getSupportFragmentManager().getBackStackEntryCount()>0){
			bottomBar.setButtonSelected(this.currentMode, false);
		}
		
		if(gameIndex == -1){
			showMainScreen();
		}else{
			// Picking a game while on the map returns to the mode that was active before the map.
			if(currentMode == LottoApp.MODE_KOLEKTURY_MAP){ //zmiana modu na standardowy
				currentMode = lastCurrentMode;
			}
			bottomBar.setVisibility(View.VISIBLE);
			
			
			// gameIndex -1 was handled above, so the page is at least 1. For example, index 2
			// selects page 3, the GAME_KASKADA page in getItem.
			bottomBar.setButtonSelected(currentMode, false);
			
			// Page 0 is the main screen, games start at page 1
			viewPager.setCurrentItem(gameIndex+1, true);

			
			
			if(viewPager.getVisibility() != View.VISIBLE){
				viewPager.setVisibility(View.VISIBLE);
				fragmentHolder.setVisibility(View.GONE);
			}
		}
	}
	public int getCurrentMode(){
		return currentMode;
	}
	
	/**
	 * instantiateItem returns the existing fragment for the current page, or creates it, and the
	 * cast requires every page to be an AbstractScreen.
	 */
	public AbstractScreen getCurrentScreen(){

		return (AbstractScreen)viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
	}
	public void setProgressBarVisible(boolean visible) {
		if(visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}
	/**
	 * The progress bar stays visible while the executor holds any task.
	 */
	public void updateProgressBar() {
		

		if(theTaskExecutor.getAllTaskCount() > 0){

			this.setProgressBarVisible(true);
			
		}else{
			
			this.setProgressBarVisible(false);
		}
	}

	/**
	 * The pager is shown before dispatching, and setCurrentMode may switch back to the holder for
	 * the map. A top-bar position is a game index, and a bottom-bar position is a mode.
	 */
	@Override
	public void onSelectionChangedListener(View v, int position) {
		
		hideKeyboard();
		fragmentHolder.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		if(v==topBar)
			this.setCurrentGame(position);
		else if(v==bottomBar)
			this.setCurrentMode(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		
		// Turns the page back into a game index; page 0 gives -1, which clears the top-bar
		// selection.
		currentGame = position - 1;
		topBar.setButtonSelected(currentGame,false);
		if(position == 0 || currentMode == LottoApp.MODE_KOLEKTURY_MAP){			
			hideBottomBarInPortraitMode();
		}
		else{
			// The bottom bar is shown only when no holder screen is on top, but its selection is
			// always synced to the mode.
			if(getSupportFragmentManager().getBackStackEntryCount() == 0)
				bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setButtonSelected(currentMode,false);
		}
	}



	/**
     * A FragmentStatePagerAdapter that returns the screen for each page.
     */
	
    private class GamesPageAdapter extends FragmentStatePagerAdapter {

        public GamesPageAdapter(FragmentManager fm) {
            super(fm);
            setFragmentsListAccessible();
        }

        /**
         * Holds the same list object the superclass fills, read through reflection. Pages that
         * were never created or were destroyed are null, and the list may be shorter than
         * getCount.
         */
        private ArrayList<Fragment> mFragmentsPublic = new ArrayList<Fragment>();

        // Exposes the adapter's private fragment list via reflection
        private void setFragmentsListAccessible() {
            try {
                Field fragmentsField = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
                fragmentsField.setAccessible(true);
                mFragmentsPublic = (ArrayList<Fragment>) fragmentsField.get(this);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Construction fails when the superclass field is missing or cannot be read.
                throw new RuntimeException("Can't access fragment list. " +
                        "Check compatibility with FragmentStatePagerAdapter " +
                        "and update if needed.");
            }
        }

        public Fragment getFragmentAtPosition(int position) {
            // Positions past the end of the list return null, just like page slots that are empty.
            if (mFragmentsPublic.size() > position) {
                return mFragmentsPublic.get(position);
            } else {
                return null;
            }
        }
        @Override
        public int getItemPosition(Object object) {

        	Debug.debug("getItemPosition " + object);
		    	// POSITION_NONE makes every notifyDataSetChanged discard and rebuild all
		    	// pages.
		    	return POSITION_NONE;
        }
        
        @Override
        public Fragment getItem(int position) {
        	// Pages read currentMode only when they are created, so a mode change reaches them
        	// only through the rebuild that POSITION_NONE triggers.
        	Debug.debug("getItem(" + position + ")");
            switch (position) {
                case 0: return MainScreen.newInstance(); 
                
                case 1: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_LOTTO);
                case 2: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_EURO_JACKPOT);
                case 3: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_KASKADA);
                case 4: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_MULTI_MULTI);
                case 5: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_MINI_LOTTO);
                case 6: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_EKSTRA_PENSJA);
                case 7: return ResultsScreen.newInstance(MainActivity.this.currentMode, LottoApp.GAME_SUPER_SZANSA);
                	
                default: return null;
            }
        }

        @Override
        public int getCount() {
            // One main page plus seven games; this must match the cases in getItem, whose default
            // returns null.
            return 8;
        }
    }
  //hide the keyboard
  	public void hideKeyboard(){
  		// Only the focused view's window token can close the soft keyboard, so nothing happens
  		// when no view has focus.
  		View view = MainActivity.this.getCurrentFocus();
  		if(view != null){
  			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

  			Debug.debug("keyboard hide? [yes] :)");
  		}else{
  			Debug.debug("keyboard hide? [no] :/");
  		}
  	}

  	public TopBar getTopBar() {
        return topBar;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }
}
