/*
 * Checks the start path through the splash screen: the launch counter stored in the SETTINGS
 * preferences, the archive date cleared on launch, and that Back on the splash ends it without
 * starting MainActivity. Each test writes the counter with commit and then calls initialize, so
 * the settings read the new value before the splash runs.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.lib.CalendarFields;
import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.activities.SplashActivity;
import pl.welveza.mlotto.main.LottoApp;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    @Test
    public void splashCountsTheStartClearsTheArchiveDateAndOpensMainActivity() {
        LottoApp app = (LottoApp) RuntimeEnvironment.getApplication();
        preferences().edit().putInt("lauchCounter", 2).commit();
        app.getSettings().initialize();
        app.getSettings().setTemporaryRequestedArchiveDate(new CalendarFields());
        AppRunner.useProxyPort(9);

        MainActivity main = AppRunner.launch();

        // One launch raises the stored 2 to 3.
        assertEquals(3, preferences().getInt("lauchCounter", 0));
        // The date set before launch must be gone afterwards.
        assertNull(app.getSettings().getTemporaryRequestedArchiveDate());
        assertTrue(main.findViewById(R.id.top_bar).isShown());
    }

    @Test
    public void backOnTheSplashFinishesItWithoutOpeningMainActivityAndAStoppedCounterStaysStopped() {
        LottoApp app = (LottoApp) RuntimeEnvironment.getApplication();
        preferences().edit().putInt("lauchCounter", -1).commit();
        app.getSettings().initialize();

        // The splash timer is held until Back is pressed, so a slow start cannot outrun it.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into held instead of running, so it runs only at forEach, after Back
        // was pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SplashActivity splash = AppRunner.startSplash().get();
        // A counter of -1 is not raised by the splash starting.
        assertEquals(-1, preferences().getInt("lauchCounter", 0));
        splash.onBackPressed();
        held.forEach(Runnable::run);
        // Runs the main-looper work that the held tasks posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
