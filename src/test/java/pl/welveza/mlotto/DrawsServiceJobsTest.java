/*
 * Drives MainActivity under Robolectric against a DrawsService started fresh for each test, and
 * checks what the app shows or stores after the jobs that reach it: the startup update, page
 * refreshes and retries, the main-page wins and advert, prize tables, archive dates and the
 * contact form. Every test begins with the service from startStandIn, whose port is handed to
 * AppRunner before launch. A test that stops the service can start a new one on that same port
 * with serveAgain, possibly from another draws file. Helpers read what is on screen from the
 * current screen's views, from dialogs seen through ShadowDialog and from private TableView fields
 * read by reflection.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drawservice.DrawsService;
import pl.evtario.lib.DatePickerExtendedDialog;
import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.screens.ContactFormScreen;
import pl.welveza.mlotto.views.TableView;

/** The jobs that talk to the draws service, run against its stand-in through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrawsServiceJobsTest {

    /** Top-bar button ids in page order: Lotto, Eurojackpot, Kaskada, Multi Multi, Mini Lotto, Ekstra Pensja, Super Szansa. */
    private static final int[] GAME_BUTTONS = {R.id.top_bar_button_1, R.id.top_bar_button_7, R.id.top_bar_button_2,
            R.id.top_bar_button_3, R.id.top_bar_button_5, R.id.top_bar_button_4, R.id.top_bar_button_6};

    private DrawsService standIn;
    /**
     * Kept from the first start so a service started later listens where the app was already told
     * to send its requests.
     */
    private int port;

    @Before
    public void startStandIn() throws IOException {
        standIn = new DrawsService(new File(DrawsService.FOLDER, "draws.txt"));
        // The port that start returns, not the 0 passed in, is the one stored and given to
        // AppRunner.
        port = standIn.start(0);
        AppRunner.useProxyPort(port);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Starts the stand-in again on the port it had, after a test stopped it. */
    private void serveAgain() throws IOException {
        serveAgain(new File(DrawsService.FOLDER, "draws.txt"));
    }

    private void serveAgain(File draws) throws IOException {
        // The field is replaced before start so that stopStandIn stops this new instance; the
        // previous one must already be stopped for the port to be free.
        standIn = new DrawsService(draws);
        standIn.start(port);
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null both when the newest dialog is not an AlertDialog and when it has been
        // dismissed, so assertNull(shownDialog()) also passes after a dialog was closed.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets the work it started finish before the caller reads the
        // screen.
        AppRunner.idle(main);
    }

    private static View page(MainActivity main) {
        return main.getCurrentScreen().getView();
    }

    /** The numbers on the page's balls and Super Szansa squares, row by row. */
    private static List<String> numbers(View page, int rowId) {
        List<String> labels = new ArrayList<>();
        ViewGroup row = page.findViewById(rowId);
        // A hidden row gives an empty list, because isShown is checked before any child is read;
        // this is how the Super Szansa row adds nothing on the other games' pages.
        for (int i = 0; row.isShown() && i < row.getChildCount(); i++) {
            TextView label = row.getChildAt(i).findViewById(R.id.ball_label);
            // A ball item carries ball_label and a square item square_label; a child with neither
            // gives null here and getText then throws NullPointerException.
            label = label != null ? label : row.getChildAt(i).findViewById(R.id.square_label);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private static String[][] table(View page, int id) {
        // Reads TableView's private vals field, indexed [row][column].
        return ReflectionHelpers.getField(page.findViewById(id), "vals");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startupUpdateStoresEveryPartWithoutADialog() {
        MainActivity main = AppRunner.launch();

        assertNull(shownDialog());
        // In the stored Lotto result, index 0 is the draw date, 1 the drawn numbers and 4 the
        // jackpot text, all taken from the draws.txt served in startStandIn.
        Object[] lotto = ((LottoApp) main.getApplication()).getContent().getLastLottoResult();
        assertEquals("2026-12-15", lotto[0]);
        assertArrayEquals(new String[]{"3", "11", "18", "27", "36", "49"}, (String[]) lotto[1]);
        assertEquals("15 000 000", lotto[4]);
        assertEquals("1200000", ((LottoApp) main.getApplication()).getContent().getLastMultiMultiBonus());
    }

    @Test
    public void withTheServiceUnreachableTheUpdateFailsAndRetryUpdates() throws IOException {
        // Stopping before launch makes the startup update fail, which must show the update-failed
        // dialog.
        standIn.stop();
        MainActivity main = AppRunner.launch();

        AlertDialog failed = shownDialog();
        assertNotNull(failed);
        assertEquals(main.getString(R.string.update_failed_message), message(failed));

        // The service is running again before the positive button is pressed, so the retry
        // succeeds, the dialog goes away and the first win box fills in.
        serveAgain();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(main);

        assertNull(shownDialog());
        assertEquals("Gdańsk", text(main.findViewById(R.id.win_summary_1), R.id.win_summary_city));
    }

    @Test
    public void mainScreenShowsTheSixNewestWinsAndTheDownloadedAdvert() {
        MainActivity main = AppRunner.launch();
        LottoApp app = (LottoApp) main.getApplication();
        // The advert bitmap can arrive after launch, so the test waits for it before reading
        // anything.
        AppRunner.waitUntil(() -> app.getContent().getAdvertBitmap() != null);

        // Listed in the order the newest-first dates below must fill them, which is not the order
        // of the ids' numbers.
        int[] boxes = {R.id.win_summary_1, R.id.win_summary_4, R.id.win_summary_2, R.id.win_summary_5,
                R.id.win_summary_3, R.id.win_summary_6};
        String[] dates = {"16-12-2026", "15-12-2026", "15-12-2026", "14-12-2026", "13-12-2026", "12-12-2026"};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(dates[i], text(main.findViewById(boxes[i]), R.id.win_summary_date));
        }
        assertEquals("1 250 000 zł", text(main.findViewById(R.id.win_summary_1), R.id.win_summary_price));
        Bitmap advert = app.getContent().getAdvertBitmap();
        // getPixel returns ARGB, so the leading FF also requires the pixel to be fully opaque.
        assertEquals(0xFF1565C0, advert.getPixel(10, 10));

        // An update with fewer wins hides the boxes left over; a later one with more shows them again.
        String wins = "<wygrana gra=\"a.png\"><data>17-12-2026</data><wartosc>1000</wartosc><miasto>A</miasto></wygrana>";
        // With a single win, boxes two to six have no data, so after refreshScreen the sixth must
        // no longer be shown.
        app.getContent().parseMainPageData("<wygrane>" + wins + "</wygrane>");
        main.getCurrentScreen().refreshScreen();
        assertFalse(main.findViewById(R.id.win_summary_6).isShown());
        app.getContent().parseMainPageData("<wygrane>" + String.join("", java.util.Collections.nCopies(6, wins)) + "</wygrane>");
        main.getCurrentScreen().refreshScreen();
        assertTrue(main.findViewById(R.id.win_summary_6).isShown());
    }

    @Test
    public void resultsPagesShowTheLatestDrawsTheBannerOpensTheGamesPageAndRefreshTellsWhenNothingChanged() {
        MainActivity main = AppRunner.launch();
        // One row per page in GAME_BUTTONS order; the last row holds Super Szansa's digits, which
        // are read from its squares.
        String[][] expected = {
                {"3", "11", "18", "27", "36", "49"},
                {"5", "14", "28", "32", "49"},
                {"1", "2", "5", "6", "9", "10"},
                {"2", "5", "8", "13", "17", "20", "24", "29", "34", "36"},
                {"6", "13", "22", "31", "38"},
                {"1", "9", "14", "22", "35"},
                {"6", "1", "0", "8", "5", "2", "7"}};
        for (int i = 0; i < GAME_BUTTONS.length; i++) {
            click(main, GAME_BUTTONS[i]);
            View page = page(main);
            // Balls and squares are joined because each page fills only one of the two rows; only
            // the first expected[i].length entries are compared, so numbers after them go
            // unchecked.
            List<String> shown = new ArrayList<>(numbers(page, R.id.screen_results_balls_row_1_1));
            shown.addAll(numbers(page, R.id.superszansa_row_1));
            assertEquals("page " + (i + 1), Arrays.asList(expected[i]), shown.subList(0, expected[i].length));
            // Passes for any date from 2026-12-10 to 2026-12-19 in the title.
            assertTrue(text(page, R.id.screen_results_title_1).contains("2026-12-1"));
        }
        click(main, GAME_BUTTONS[3]);
        // The stored bonus "1200000" must be shown split into groups of three digits under the
        // word Bonus.
        assertEquals("Bonus\n1 200 000", text(page(main), R.id.screen_results_banner_multi_label));

        click(main, GAME_BUTTONS[0]);
        page(main).findViewById(R.id.screen_results_banner_container).performClick();
        // The banner click starts an activity whose data is the Lotto banner address taken from
        // resources.
        assertEquals(main.getString(R.string.gameBannerUrlLotto), shadowOf(main).getNextStartedActivity().getDataString());
        View refresh = page(main).findViewById(R.id.screen_results_refresh_2);
        // The first refresh fetches the data; the second gets the same data from the same service
        // and must end with the not-changed toast.
        refresh.performClick();
        AppRunner.idle(main);
        refresh.performClick();
        AppRunner.idle(main);
        assertEquals(main.getString(R.string.refresh_data_not_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryAfterAFailedRefreshUpdatesAtAnyHour() throws IOException {
        MainActivity main = AppRunner.launch();
        click(main, GAME_BUTTONS[1]);
        // Stopped after the Eurojackpot page is open, so it is this page's refresh that fails.
        standIn.stop();
        page(main).findViewById(R.id.screen_results_refresh_2).performClick();
        AppRunner.idle(main);

        AlertDialog failed = shownDialog();
        assertNotNull(failed);

        // The service is back with a newer Eurojackpot draw, which Ponów brings to the page whose refresh failed.
        File draws = File.createTempFile("draws", ".txt");
        draws.deleteOnExit();
        Files.copy(new File(DrawsService.FOLDER, "draws.txt").toPath(), draws.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The draw dated 2026-12-16 is appended after the copied lines; it is what the page must
        // show after the retry, while the rest of the file stays as in startStandIn.
        Files.write(draws.toPath(), "draw\tEurojackpot\t803\t2026-12-16 21:00:00\t1,7,19,33,41\t4,8\t-\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        serveAgain(draws);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(main);
        // The first five balls are compared against the appended draw's first group of numbers.
        assertEquals(Arrays.asList("1", "7", "19", "33", "41"), numbers(page(main), R.id.screen_results_balls_row_1_1).subList(0, 5));
    }

    @Test
    public void winsPagesShowThePrizeTables() {
        MainActivity main = AppRunner.launch();
        click(main, GAME_BUTTONS[0]);
        // On the Lotto page the second bottom-bar button opens the prize tables.
        click(main, R.id.bottom_bar_button_2);

        String[][] lotto = table(page(main), R.id.screen_results_table_first);
        assertEquals("12", lotto[2][1]);
        assertEquals("7 845 zł", lotto[2][2]);

        // title_2 must come right after the first table and the second table right after title_2,
        // counting only views that assertInOrder keeps.
        assertInOrder(page(main), R.id.screen_results_table_first, R.id.screen_results_title_2, R.id.screen_results_table_second);

        click(main, GAME_BUTTONS[3]);
        String[][] multi = table(page(main), R.id.screen_results_table_first);
        assertEquals("250000", multi[20][11]);
        assertInOrder(page(main), R.id.screen_results_table_second, R.id.screen_results_title_3, R.id.screen_results_table_prize);
        // The third title must be both shown and filled in on the Multi Multi page, not left as an
        // empty placeholder.
        assertTrue(page(main).findViewById(R.id.screen_results_title_3).isShown());
        assertFalse(text(page(main), R.id.screen_results_title_3).isEmpty());
    }

    /** The views stand one right under another on the page, among those shown and not empty. */
    private static void assertInOrder(View page, int... ids) {
        ViewGroup container = page.findViewById(R.id.screen_results_container);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Invisible or gone views and ViewGroups with no children are left out, so an empty
            // container does not break the run being checked.
            if (child.getVisibility() == View.VISIBLE && !(child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 0)) {
                shown.add(child.getId());
            }
        }
        // If ids[0] is missing, first is -1 and shown.get(-1) throws IndexOutOfBoundsException;
        // running past the end of the list throws as well, failing the test in both cases.
        int first = shown.indexOf(ids[0]);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], (int) shown.get(first + i));
        }
    }

    @Test
    public void archiveShowsTheNewestDayThenAPickedDateAndHighlightsATappedRow() {
        MainActivity main = AppRunner.launch();
        click(main, GAME_BUTTONS[4]);
        // The third bottom-bar button opens the archive of the Mini Lotto page just selected.
        click(main, R.id.bottom_bar_button_3);

        String[][] newest = table(page(main), R.id.screen_results_table_first);
        assertEquals("6502", newest[0][0]);
        assertEquals("SUPER SZANSA", newest[1][1]);

        page(main).findViewById(R.id.screen_results_select_date).performClick();
        DatePickerExtendedDialog picker = (DatePickerExtendedDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2026, 11, 15) picks 15 December 2026, whose table
        // must start with a different first cell than the newest day's.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(main);

        String[][] picked = table(page(main), R.id.screen_results_table_first);
        assertEquals("6501", picked[0][0]);
        // A tap on the table's lowest pixel must select its last row, which holds only if the
        // rows' heights add up exactly to the table's height.
        assertEquals(picked.length - 1, tapTheTablesLastPixelRow(page(main)));

        // Kaskada's Super Szansa rows are lower than its draw rows: the table is as high as its rows.
        click(main, GAME_BUTTONS[2]);
        assertEquals(table(page(main), R.id.screen_results_table_first).length - 1, tapTheTablesLastPixelRow(page(main)));
    }

    /** Taps the first table's lowest pixel row and returns the row that the tap selected. */
    private static int tapTheTablesLastPixelRow(View page) {
        TableView tableView = page.findViewById(R.id.screen_results_table_first);
        long now = SystemClock.uptimeMillis();
        // getHeight() - 1 is the lowest pixel still inside the table; x = 10 lies just inside its
        // left edge.
        float y = tableView.getHeight() - 1;
        // DOWN and UP carry the same time and point, so the table receives a tap with no movement
        // between them.
        tableView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        tableView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        // Reads the private rowSelected field that the tap should have set.
        return ReflectionHelpers.getField(tableView, "rowSelected");
    }

    private static ContactFormScreen openContactForm(MainActivity main) {
        main.showContactScreen();
        AppRunner.idle(main);
        // The contact screen is found as the fragment under the tag "main".
        ContactFormScreen form = (ContactFormScreen) main.getSupportFragmentManager().findFragmentByTag("main");
        View view = form.getView();
        ((EditText) view.findViewById(R.id.contact_form_edit_name)).setText("Jan");
        ((EditText) view.findViewById(R.id.contact_form_edit_mail)).setText("jan@example.org");
        ((EditText) view.findViewById(R.id.contact_form_edit_body)).setText("Dzień dobry");
        view.findViewById(R.id.contact_form_checkbox_permission_parent).performClick();
        view.findViewById(R.id.contact_form_btn_send).performClick();
        AppRunner.idle(main);
        return form;
    }

    @Test
    public void contactFormIsSentAndClosed() {
        MainActivity main = AppRunner.launch();
        openContactForm(main);

        AlertDialog sent = shownDialog();
        assertEquals(main.getString(R.string.form_has_been_sent), message(sent));
        // The neutral button closes the form, leaving no back-stack entries behind.
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRunner.idle(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void contactFormShowsTheSendErrorWhenTheServiceIsDown() {
        MainActivity main = AppRunner.launch();
        // Stopped only after launch, so the startup update has already succeeded and only the
        // form's send fails.
        standIn.stop();
        ContactFormScreen form = openContactForm(main);

        assertEquals(main.getString(R.string.form_send_error), message(shownDialog()));
        // After a failed send the form stays open and is not being removed.
        assertFalse(form.isRemoving());
    }
}
