package pl.welveza.mlotto.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import pl.evtario.lib.Debug;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.main.Settings;

/**
 * Splash screen that opens the main menu after a fixed delay unless Back is pressed first.
 */
public class SplashActivity extends FragmentActivity {

    private static final int SPLASH_TIMEOUT = 1000;

    private boolean cancelKeyPressed;

    private AsyncTask<Void, Void, Void> task;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        
        setContentView(R.layout.screen_splash);
        
        Settings settings = ((LottoApp) getApplication()).getSettings();
        // Settings lives on the Application and outlives this screen, so an archive date left from
        // an earlier visit is cleared on each launch.
        settings.setTemporaryRequestedArchiveDate(null);
        
        // Shows the splash screen for a fixed time, then opens the main menu
        task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(SPLASH_TIMEOUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // Back sets this flag, so the main menu is not opened after the user has left the
                // splash.
                if(cancelKeyPressed) {
                    return;
                }

                gotoMainMenu();
            }
        };

        // The thread pool keeps this one-second wait from queuing behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        int startsCounter = settings.getStartsCounter();
        Debug.debug("Starts counter: "+startsCounter);
        // -1 marks a counter that is no longer tracked; a splash recreated from saved state (a
        // rotation) is the same start
        if(startsCounter != -1 && state == null) {
            startsCounter ++;
            // setStartsCounter writes to preferences at once, so each launch is counted even if
            // the app is killed right after.
            settings.setStartsCounter(startsCounter);
        }
       
    }

    @Override
    public void onBackPressed() {
        cancelKeyPressed = true;
        if(task != null) {
            task.cancel(true);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before its time is up (a rotation recreates it with a timer of its
        // own) does not open the main menu.
        if(task != null) {
            task.cancel(true);
        }
    }

    private void gotoMainMenu() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        
        finish();
    }
    
}
