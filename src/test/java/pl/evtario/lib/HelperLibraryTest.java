/*
 * Exercises helper-library calls under Robolectric: the encryption round trip keyed by the device
 * id, the cache across two controller instances, the queued executor's result hand-off, MD5 hex,
 * two XML tree and pull-parser helpers, the two-provider location manager, the typed adapter, the
 * unexpected-error dialogs, the date picker's clamping and FastCalendar's zone offset. The tests
 * share only the application context. Several change process-wide state: the security provider
 * order, Settings.Secure's ANDROID_ID and the default time zone. Only the time-zone test puts its
 * change back.
 */
package pl.evtario.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import pl.evtario.lib.xml.XmlParser;
import pl.evtario.lib.xml.XmlPullHelper;
import pl.evtario.lib.xml.XmlTag;
import pl.welveza.mlotto.AppRunner;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.activities.SplashActivity;
import pl.welveza.mlotto.main.LottoApp;

/** The helper library's public calls that the app does not use yet. */
@RunWith(RobolectricTestRunner.class)
public class HelperLibraryTest {

    /**
     * Robolectric's application for the running test; Settings writes, system services and the
     * cache all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A text as the library encrypted it before AES: PBEWithMD5AndDES, 20 iterations, the device id as salt. */
    private static String encryptTheOldWay(String text, String deviceId) throws Exception {
        // The password is read from the library's private static field, so the legacy ciphertext
        // is made with the same password that decrypt must recover it with.
        String secret = ReflectionHelpers.getStaticField(SimpleEncryptLib.class, "SEKRIT");
        // The salt is the id's UTF-8 bytes, 16 for the ids used below. That is more than SunJCE's
        // 8-byte PBE salt, so this only runs once serveCiphersAsAndroid has put BouncyCastle
        // first.
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secret.toCharArray())),
                new PBEParameterSpec(deviceId.getBytes(StandardCharsets.UTF_8), 20));
        // The bare cipher output, in standard Base64 through the library's wrapper, is the stored
        // form that decrypt is given.
        return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void encryptionRoundTripsWithTheDeviceIdAsSalt() throws Exception {
        // This must run before any PBE cipher is made. The provider order is reset before each
        // test, so it is called here and not once for the class.
        AppRunner.serveCiphersAsAndroid();
        String text = "Zażółć gęślą jaźń";
        // No ANDROID_ID: the library's own fallback id salts the key.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // The first round trip runs under the library's fallback id, with the setting cleared.
        assertEquals(text, SimpleEncryptLib.decrypt(context, SimpleEncryptLib.encrypt(context, text)));

        // A fixed id, from here on the salt for both the AES path and the legacy PBE path.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String secret = SimpleEncryptLib.encrypt(context, text);
        assertNotEquals(text, secret);
        assertEquals(text, SimpleEncryptLib.decrypt(context, secret));
        // AES-GCM with a fresh IV each time: the same text never encrypts the same way twice.
        assertNotEquals(secret, SimpleEncryptLib.encrypt(context, text));
        // Texts encrypted before still decrypt.
        assertEquals(text, SimpleEncryptLib.decrypt(context, encryptTheOldWay(text, "9774d56d682e549c")));

        // Under a different id the key no longer matches. Decrypt may throw or may return other
        // text; the catch maps a throw to null, so either outcome satisfies the assertion below.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3b2f1a0c9d8e7f60");
        String underAnotherId;
        try {
            underAnotherId = SimpleEncryptLib.decrypt(context, secret);
        } catch (RuntimeException wrongKey) {
            underAnotherId = null;
        }
        assertNotEquals(text, underAnotherId);
    }

    @Test
    public void permanentFilesAreStoredOnAFreshCacheAndKeptOverARestart() throws Exception {
        // The app's own controller has swept its empty base directory away by now.
        ((LottoApp) context).getCacheControler();
        // A second controller next to the app's own; initialize must run before anything is
        // stored.
        CacheControler cache = new CacheControler(context);
        cache.initialize();
        byte[] advert = {1, 2, 3};
        cache.storePermanentFile("/reklama.gif", advert);

        // A fresh instance stands in for a restart, so the bytes must come from storage and not
        // from the first object.
        CacheControler afterRestart = new CacheControler(context);
        afterRestart.initialize();
        // MODE_PERMANENT reads the same permanent area that storePermanentFile wrote to.
        assertArrayEquals(advert, afterRestart.loadFileFromCache("/reklama.gif", FileDownloader.CacheMode.MODE_PERMANENT));
    }

    @Test
    public void theQueueHandsOnTheTasksOwnResultAndRemovingAFinishedTasksTagChangesNothing() {
        List<TaskListener.TaskResult> results = new ArrayList<>();
        // The task sets its protected taskResult field to failure; the listener must receive that
        // value and not a default success.
        QueueableTask<Void, Void> task = new QueueableTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                taskResult = TaskListener.TaskResult.RESULT_FAILED;
                return null;
            }
        };
        task.setListener((finished, result) -> results.add(result));
        TasksSimpleQueuedExecutor executor = new TasksSimpleQueuedExecutor(null);
        executor.addTask("1", task);
        // Drives the main looper until the listener has fired and the list has stayed non-empty
        // for five rounds.
        AppRunner.waitUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList(TaskListener.TaskResult.RESULT_FAILED), results);

        // Tag "1" now names a task that has already finished; removing it must leave the count at
        // zero and throw nothing.
        executor.removeTaskByTag("1");
        assertEquals(0, executor.getAllTaskCount());
    }

    @Test
    public void md5HexKeepsTheLeadingZeroOfEachByte() {
        // The empty input's digest contains bytes below 0x10, such as the 00 here, so dropping a
        // byte's leading zero would shorten the hex and fail the comparison.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StaticTools.MD5(""));
    }

    @Test
    public void xmlParserBuildsTheTagTree() {
        // Root wyniki with three children, in order: two los tags and one info tag.
        XmlTag root = XmlParser.parseXml("<wyniki gra=\"lotto\"><los nr=\"1\">3,11</los><los nr=\"2\">5,12</los><info>x</info></wyniki>");

        assertEquals("wyniki", root.name);
        assertEquals("lotto", root.attributes.get("gra"));
        assertEquals(3, root.tags.size());
        assertEquals("2", root.tags.get(1).attributes.get("nr"));
        assertEquals("5,12", root.tags.get(1).text);
        // The lookup returns the first matching child itself, not a copy, and null when no child
        // has the name.
        assertSame(root.tags.get(0), root.findTagByName("los"));
        assertNull(root.findTagByName("brak"));
        // Run only to show that dumping a parsed tree throws nothing.
        root.dump();
        // An unclosed tag gives null rather than an exception.
        assertNull(XmlParser.parseXml("<niedomknięty>"));
    }

    /**
     * The first nextTag lands on the root <a>, the second on its first child <b>, so each search
     * starts inside <b>.
     */
    private static XmlPullParser parserAtFirstChild(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        parser.nextTag();
        return parser;
    }

    @Test
    public void xmlGoToFindsATagInsideTheCurrentElementOnlyWhenAsked() throws Exception {
        String xml = "<a><b><c/></b><d/></a>";

        // With no scope flag the search stays inside the current element <b>; <d> is its sibling,
        // so it is not found.
        assertFalse(XmlParserLib.xmlGoTo(parserAtFirstChild(xml), XmlPullParser.START_TAG, "d"));
        XmlPullParser anywhere = parserAtFirstChild(xml);
        // Passing false lets the search run past the end of <b>; the parser is left standing on
        // <d>.
        assertTrue(XmlParserLib.xmlGoTo(anywhere, XmlPullParser.START_TAG, "d", false));
        assertEquals("d", anywhere.getName());

        XmlPullHelper helper = new XmlPullHelper();
        // The helper class follows the same rule: <c> lies inside <b>, <d> only outside it.
        assertTrue(helper.xmlGoTo(parserAtFirstChild(xml), XmlPullParser.START_TAG, "c"));
        assertFalse(helper.xmlGoTo(parserAtFirstChild(xml), XmlPullParser.START_TAG, "d"));
        assertTrue(helper.xmlGoTo(parserAtFirstChild(xml), XmlPullParser.START_TAG, "d", false));
    }

    /**
     * Only the latitude differs between fixes, so it shows which provider's fix the manager holds.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(19.0);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void doubleLocationManagerForwardsBothProvidersAndPrefersAnAvailableGpsFix() {
        List<Location> forwarded = new ArrayList<>();
        DoubleLocationManager manager = new DoubleLocationManager();
        manager.setLocationListener(forwarded::add);
        manager.startGPSLocating(context);
        manager.startNetworkLocating(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The network fix, at latitude 52, arrives before the GPS fix, at latitude 50.
        shadowOf(locationManager).simulateLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 52.0));
        shadowOf(locationManager).simulateLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50.0));
        // Idling the main looper delivers both simulated fixes to the listeners.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, forwarded.size());
        // The later GPS fix does not win yet: until GPS reports itself available, the network fix
        // stays the best one.
        assertEquals(52.0, manager.getLastBestLocation().getLatitude(), 0);

        // Android 10 and later send no status changes; this is the call that an older one made.
        LocationListener gps = ReflectionHelpers.getField(manager, "gpsListener");
        // Once GPS is reported AVAILABLE, its fix at latitude 50 becomes the best.
        gps.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        assertEquals(50.0, manager.getLastBestLocation().getLatitude(), 0);
        // Both listeners are unregistered so that they outlive the test in no way.
        manager.stopGPSLocating();
        manager.stopNetworkLocating();
    }

    @Test
    public void simpleBaseAdapterHandsTheItemAndItsTypeToTheTypedGetView() {
        // Each item's view type is its position plus 5, so the type passed on can be told apart
        // from the position.
        SimpleBaseAdapter<String> adapter = new SimpleBaseAdapter<String>() {
            private final String[] items = {"Lotto", "Mini"};

            @Override
            public String getItem(int position) {
                return items[position];
            }

            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public int getItemViewType(int position) {
                return position + 5;
            }

            @Override
            public View getView(int position, long itemId, String item, int type, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(position + ":" + itemId + ":" + item + ":" + type);
                return view;
            }
        };

        // The framework's three-argument getView must call the typed one. Position 1 gives itemId
        // 1, item "Mini" and type 1+5=6, hence "1:1:Mini:6".
        View view = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("1:1:Mini:6", ((TextView) view).getText().toString());
    }

    @Test
    public void unexpectedErrorsSayNoInternetWhenOffline() throws InterruptedException {
        // The splash activity only hosts the dialogs.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The flag is static; an earlier test that left it set would suppress every message here.
        MessageBox.setMessageAlreadyShown(false);
        // A dialog can't be made on a thread without a looper; that failure blocks no later message.
        Thread background = new Thread(() -> MessageBox.showUnexpectedError(activity, null));
        background.start();
        // Joining ensures the failed background attempt is over before the main-thread call, which
        // must still produce a dialog.
        background.join();
        // While online the text begins with the generic unexpected-error string; more may follow,
        // hence startsWith.
        AlertDialog online = MessageBox.showUnexpectedError(activity, new IllegalStateException("x"), null);
        assertTrue(messageOf(online).startsWith(activity.getString(R.string.error_unexpected)));
        // The first dialog is dismissed and the looper idled before the offline case asks for a
        // new one.
        online.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline, as the next assertion confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(InternetMonitor.haveInternet(activity));
        AlertDialog offline = MessageBox.showUnexpectedError(activity, new IllegalStateException("x"), null);
        // Offline, the whole message is the no-internet text, with nothing added.
        assertEquals(activity.getString(R.string.error_no_internet), messageOf(offline));
    }

    /**
     * Reads the standard message view of an AlertDialog that is showing.
     */
    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void datePickerClampsFutureDatesToTodayAndEarlyYearsToTheFirstOf1957() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        // picked[0] holds the chosen date as yyyymmdd; the listener's month is zero-based, hence
        // month+1, so 2020, 5, 15 would give 20200615.
        int[] picked = new int[3];
        DatePickerExtendedDialog dialog = new DatePickerExtendedDialog(activity,
                (view, year, month, day) -> picked[0] = year * 10000 + (month + 1) * 100 + day, 2020, 5, 15);
        dialog.show();
        java.util.Calendar today = java.util.Calendar.getInstance();

        // 31 December of next year lies in the future and is clamped to today.
        dialog.updateDate(today.get(java.util.Calendar.YEAR) + 1, 11, 31);
        dialog.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(today.get(java.util.Calendar.YEAR) * 10000 + (today.get(java.util.Calendar.MONTH) + 1) * 100
                + today.get(java.util.Calendar.DAY_OF_MONTH), picked[0]);

        int todayPicked = picked[0];
        picked[0] = 0;
        // 1 January of next year is also in the future and must give the same today value.
        dialog.updateDate(today.get(java.util.Calendar.YEAR) + 1, 0, 1);
        dialog.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(todayPicked, picked[0]);

        // A year before 1957 is raised to 1 January 1957, whatever the month and day: 19570101.
        dialog.updateDate(1900, 6, 20);
        dialog.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(19570101, picked[0]);

        dialog.updateDate(2020, 5, 15);
        // The negative button does not call the listener, so picked keeps its last value.
        dialog.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(19570101, picked[0]);
    }

    @Test
    public void fastCalendarUsesTheZonesOffsetOfNowOutsideSummerTime() {
        // The default zone is JVM-wide, so it is saved here and put back in the finally block.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Whichever of the two is outside its summer time now.
            TimeZone warsaw = TimeZone.getTimeZone("Europe/Warsaw");
            // One of the two zones is always outside its summer time: when Warsaw is in it, Sydney
            // is not.
            TimeZone zone = warsaw.inDaylightTime(new java.util.Date()) ? TimeZone.getTimeZone("Australia/Sydney") : warsaw;
            TimeZone.setDefault(zone);
            long before = System.currentTimeMillis();
            // FastCalendar's time is UTC millis shifted by the zone's offset, so local minus
            // before should equal that offset.
            long local = FastCalendar.currentTimeMillis();
            long offset = local - before;
            // A tolerance of 1000 ms covers the time between the two clock reads; in Warsaw's
            // winter the expected offset is 3,600,000 ms.
            assertTrue(Math.abs(offset - zone.getOffset(before)) < 1000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
