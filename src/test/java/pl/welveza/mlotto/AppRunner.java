package pl.welveza.mlotto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import pl.evtario.lib.MessageBox;
import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.activities.SplashActivity;
import pl.welveza.mlotto.main.LottoApp;

/** Starts the app as its users do (the launcher's SplashActivity) and runs it until it is idle. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Points the app's fixed hosts at a local port (the draws-service stand-in, or nothing). */
    public static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Android serves PBE ciphers such as PBEWithMD5AndDES from BouncyCastle, which takes a salt of
     * any length. Robolectric's host puts BouncyCastle last, behind SunJCE, which takes 8 bytes
     * only, and does so again before each test; this moves it before SunJCE, as on Android.
     */
    public static void serveCiphersAsAndroid() {
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        int sunJce = Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("SunJCE"));
        Security.insertProviderAt(bouncyCastle, sunJce + 1);
    }

    public static ActivityController<SplashActivity> startSplash() {
        // A message box left open by an earlier test in this JVM would block the app's own.
        MessageBox.setMessageAlreadyShown(false);
        // Android creates the providers that the manifest names before the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, "pl.welveza.mlotto.com.squareup.picasso");
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Waits out the splash, then builds the MainActivity that it started. */
    public static MainActivity launch() {
        SplashActivity splash = startSplash().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash did not open MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(main);
        return main;
    }

    /** Runs the main looper until the app's task queue is empty and stays so. */
    public static void idle(MainActivity activity) {
        LottoApp app = (LottoApp) activity.getApplication();
        waitUntil(() -> app.getTasksExecutor().getAllTaskCount() == 0);
    }

    /** Runs the main looper, its clock moving on, until the condition has held five rounds running. */
    public static void waitUntil(BooleanSupplier condition) {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = condition.getAsBoolean() ? quiet + 1 : 0;
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
