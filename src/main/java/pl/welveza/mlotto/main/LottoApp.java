package pl.welveza.mlotto.main;

import android.app.Application;
import android.os.Handler;
import android.webkit.WebView;

import pl.evtario.lib.CacheControler;
import pl.evtario.lib.Debug;
import pl.evtario.lib.TasksSimpleQueuedExecutor;

/**
 * Holds the Content, Settings, cache controller and task executor, each created once here and
 * shared by all screens.
 */
public class LottoApp extends Application implements TasksSimpleQueuedExecutor.TasksSimpleQueuedExecutorListener {

	public static final int MODE_RESULTS = 0;
	public static final int MODE_WINS = 1;
	public static final int MODE_ARCHIVE = 2;
	public static final int MODE_KOLEKTURY_MAP = 3;

	/**
	 * Marks that no game is selected; real games use 0 to 7.
	 */
	public static final int GAME_NONE = -1;
	public static final int GAME_LOTTO = 0;
	public static final int GAME_KASKADA = 1;
	public static final int GAME_MULTI_MULTI = 2;
	public static final int GAME_EKSTRA_PENSJA = 3;
	public static final int GAME_MINI_LOTTO = 4;
	public static final int GAME_JOKER = 5;
	public static final int GAME_SUPER_SZANSA = 6;
	public static final int GAME_EURO_JACKPOT = 7;

	private LottoApp theApplication;
	private Content content;
	private Settings settings;
	private volatile CacheControler cacheControler;

	private volatile boolean cacheControlerInitialized;

	private TasksSimpleQueuedExecutor tasksExecutor;

	public LottoApp() {
		theApplication = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The cache controller is built off the main thread; getCacheControler polls the flag
		// below until this finishes.
		Thread iniThread = new Thread() {

			@Override
			public void run() {
				CacheControler initializing = new CacheControler(LottoApp.this);
				// Published holding its own lock, so a caller that gets it before initialize()
				// returns waits in its synchronized calls until the controller is ready.
				synchronized (initializing) {
					cacheControler = initializing;
					initializing.initialize();
				}
				// Set only after initialize() returns, so a caller never sees the flag before the
				// controller is ready.
				cacheControlerInitialized = true;
			}
		};
		iniThread.start();

		wipeDataFromOlderEdition();

	}

	/**
	 * Deletes every database this app has, on every start, and clears the WebView cache.
	 */
	private void wipeDataFromOlderEdition() {
		// Created on the main thread in onCreate, so posted work runs on the main thread.
		final Handler handler = new Handler();
		Thread wipeData = new Thread() {

			@Override
			public void run() {
				try {
					String[] databases = databaseList();
					for (String dbName : databases) {
						deleteDatabase(dbName);
					}

					// WebView must be created on the main thread
					handler.post(new Runnable() {

						@Override
						public void run() {
							WebView webView = new WebView(theApplication);
							webView.clearCache(true);
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		wipeData.start();
	}

	public LottoApp getTheApplication() {
		return theApplication;
	}

	public Content getContent() {
		if (content == null) {
			content = new Content(theApplication);
		}
		return content;
	}

	public Settings getSettings() {
		if (settings == null) {
			settings = new Settings(this);
		}
		return settings;
	}

	// Waits up to about 10 seconds for the background initialization to finish
	public CacheControler getCacheControler() {
		// 40 checks, 250 ms apart, give 40 × 250 = 10,000 ms.
		int iniTimeoutCounter = 40;
		while (iniTimeoutCounter > 0 && !cacheControlerInitialized) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iniTimeoutCounter--;
		}

		// After the timeout this returns whatever the field holds, even if initialization has not
		// finished; a controller still initializing makes its synchronized calls wait for it.
		return cacheControler;
	}

	public TasksSimpleQueuedExecutor getTasksExecutor() {
		if (tasksExecutor == null) {
			tasksExecutor = new TasksSimpleQueuedExecutor(this);
		}
		return tasksExecutor;
	}

	@Override
	public void onTasksSimpleQueuedExecutorStateChanged(TasksSimpleQueuedExecutor source) {
		Debug.debug("Task executor stated changed. Number of tasks: " + source.getAllTaskCount());
	}

}
