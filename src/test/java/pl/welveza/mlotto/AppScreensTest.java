/*
 * Drives the launched app through its bars, swipes, back key, options menu, contact form and rate
 * prompt, then checks pages, modes, fragments, intents and dialog texts. Every test starts with
 * launch(), which points the app's hosts at a closed local port and dismisses the dialog the start
 * leaves. After each action, click and AppRunner.idle run the main looper until the app's task
 * queue is empty, so assertions see the settled screen. Dialog checks read the latest shown
 * dialog, so each check must close the previous one before triggering the next.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.screens.AboutScreen;
import pl.welveza.mlotto.screens.ContactFormScreen;
import pl.welveza.mlotto.screens.HelpScreen;
import pl.welveza.mlotto.screens.ResultsScreen;

/** Navigation, the options menu, the contact form's checks and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Port 9 has no draws service behind it, so the app starts without fresh data.
     */
    private static MainActivity launch() {
        AppRunner.useProxyPort(9);
        MainActivity main = AppRunner.launch();
        // Whatever dialog the start left open is closed, so the tests' own dialog checks find
        // their dialog as the latest.
        closeDialog();
        return main;
    }

    private static void closeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives null once the latest dialog is closed. The cast expects that dialog to be an
     * AlertDialog.
     */
    private static String shownMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Clicks, then waits until the app's task queue has stayed empty, so page and mode changes
     * have landed.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppRunner.idle(main);
    }

    @Test
    public void barsAndSwipesPickPagesAndModesAndBackStepsOutToTheMainPage() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.view_pager);

        // Top-bar button 3 opens page 4 and marks button 3 selected; every page but 0 shows the
        // bottom bar.
        click(main, R.id.top_bar_button_3);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(3, main.getTopBar().getButtonSelected());
        assertEquals(View.VISIBLE, main.getBottomBar().getVisibility());

        // The logo goes back to the main page 0, which hides the bottom bar.
        click(main, R.id.top_bar_logo_button);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, main.getBottomBar().getVisibility());

        // A swipe to page 2 selects top-bar button 1, so the bar follows the pager and not only
        // its own clicks.
        pager.setCurrentItem(2);
        AppRunner.idle(main);
        assertEquals(1, main.getTopBar().getButtonSelected());
        assertEquals(View.VISIBLE, main.getBottomBar().getVisibility());

        // Bottom-bar button 3 sets mode 2, zero-based, both in the activity and on the results
        // screen.
        click(main, R.id.bottom_bar_button_3);
        assertEquals(2, main.getCurrentMode());
        assertEquals(2, ((ResultsScreen) main.getCurrentScreen()).getCurrentScreenMode());

        shadowOf(main).clickMenuItem(R.id.menu_item_help);
        AppRunner.idle(main);
        // The first back press pops the help fragment and shows the pager again on the same page
        // 2.
        main.onBackPressed();
        AppRunner.idle(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getCurrentItem());

        // Back on any other page returns to page 0 without finishing; only back on page 0
        // finishes.
        main.onBackPressed();
        AppRunner.idle(main);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void inLandscapeTheBarStandsBesideThePagesAndItsButtonsSwitchTheMode() {
        MainActivity main = launch();
        View bar = main.getBottomBar();
        View pages = (View) main.findViewById(R.id.view_pager).getParent();

        assertEquals(View.VISIBLE, bar.getVisibility());
        // In this landscape configuration the bar sits to the right of the pages and has their
        // height.
        assertTrue(bar.getLeft() >= pages.getRight());
        assertEquals(pages.getHeight(), bar.getHeight());
        for (int id : new int[]{R.id.bottom_bar_button_1, R.id.bottom_bar_button_2, R.id.bottom_bar_button_3, R.id.bottom_bar_button_4}) {
            View button = main.findViewById(id);
            // Each of the four buttons must have width and at least a fifth of the bar's height,
            // with its label inside it.
            assertTrue(button.getWidth() > 0 && button.getHeight() >= bar.getHeight() / 5);
            assertTrue(button.findViewById(R.id.bottom_button_label).getBottom() <= button.getHeight());
        }

        // Bottom-bar button 2 sets mode 1 here as well.
        click(main, R.id.bottom_bar_button_2);
        assertEquals(1, main.getCurrentMode());
        assertEquals(1, ((ResultsScreen) main.getCurrentScreen()).getCurrentScreenMode());
    }

    @Test
    public void optionsMenuOpensAboutWithItsLinksHelpWithItsTextAndExits() {
        MainActivity main = launch();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Three items: about, help and exit.
        assertEquals(3, menu.size());

        shadowOf(main).clickMenuItem(R.id.menu_item_about);
        AppRunner.idle(main);
        // Screens are swapped into one fragment slot tagged "main".
        View about = main.getSupportFragmentManager().findFragmentByTag("main").getView();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof AboutScreen);
        assertEquals("Wersja 1.0", ((TextView) about.findViewById(R.id.screen_about_version)).getText().toString());
        // The logo and the home-page link both start the same ACTION_VIEW intent.
        for (int link : new int[]{R.id.screen_about_logo, R.id.screen_about_home_page}) {
            about.findViewById(link).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://www.drawservice.example", page.getDataString());
        }
        // The report button replaces the about screen with the contact form.
        about.findViewById(R.id.screen_about_report).performClick();
        AppRunner.idle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof ContactFormScreen);

        shadowOf(main).clickMenuItem(R.id.menu_item_help);
        AppRunner.idle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof HelpScreen);
        WebView help = main.findViewById(R.id.screen_help_text);
        // The help screen loads its text as HTML data into the WebView.
        assertTrue(shadowOf(help).getLastLoadData().data.contains("<h2>Pomoc</h2>"));

        shadowOf(main).clickMenuItem(R.id.menu_item_exit);
        // Exit finishes the activity at once, without idling.
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactFormNamesAnEmptyFieldABadMailAndAnUntickedConsent() {
        MainActivity main = launch();
        main.showContactScreen();
        AppRunner.idle(main);
        View form = main.getSupportFragmentManager().findFragmentByTag("main").getView();
        EditText mail = form.findViewById(R.id.contact_form_edit_mail);
        ((EditText) form.findViewById(R.id.contact_form_edit_body)).setText("Treść");
        mail.setText("jan@example.org");

        form.findViewById(R.id.contact_form_btn_send).performClick();
        assertEquals(main.getString(R.string.contact_form_error_not_all_fields), shownMessage());
        // Closing the dialog lets the next shownMessage read the next dialog.
        closeDialog();

        ((EditText) form.findViewById(R.id.contact_form_edit_name)).setText("Jan");
        // With the name filled, a mail without a dot after @ fails the mail check.
        mail.setText("jan@example");
        form.findViewById(R.id.contact_form_btn_send).performClick();
        assertEquals(main.getString(R.string.contact_form_error_mail_not_valid), shownMessage());
        closeDialog();

        mail.setText("jan@example.org");
        form.findViewById(R.id.contact_form_btn_send).performClick();
        // With all fields valid, the last check left is the unticked consent box.
        assertEquals(main.getString(R.string.contact_form_error_permission_not_checked), shownMessage());
    }

    /** Starts the app for the sixth time and waits out the prompt's 1.5 s. */
    private static AlertDialog ratePrompt() {
        // The key is used exactly as the app spells it. Setting the count to 5 makes this launch
        // the sixth.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putInt("lauchCounter", 5).commit();
        MainActivity main = launch();
        // Moves the clock 1.6 s, past the prompt's 1.5 s delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_prompt), shownMessage());
        return prompt;
    }

    private static int startsCounterAfter(AlertDialog prompt, int button) {
        // Clicks the given button, idles, then reads the stored start count back.
        prompt.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getInt("lauchCounter", 0);
    }

    @Test
    public void ratePromptYesOpensTheStoreAndStopsThePrompt() {
        // Yes stores -1, which stops the prompt, and opens the app's store page.
        assertEquals(-1, startsCounterAfter(ratePrompt(), DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=pl.welveza.mlotto", store.getDataString());
    }

    @Test
    public void ratePromptNoStopsIt() {
        // The neutral button also stores -1.
        assertEquals(-1, startsCounterAfter(ratePrompt(), DialogInterface.BUTTON_NEUTRAL));
    }

    @Test
    public void ratePromptLaterStartsTheCountAgain() {
        // Later resets the count to 0, so the prompt comes back after further starts.
        assertEquals(0, startsCounterAfter(ratePrompt(), DialogInterface.BUTTON_NEGATIVE));
    }
}
