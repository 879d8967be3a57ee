/*
 * Opens the how-to-play dialog from each game's results page and checks its title, its paragraph
 * count and the views that the paragraph tags make from the Lotto text. The dialog is a fragment
 * found under the tag LottoHowToPlayDialog, and its paragraphs are the children of the
 * LinearLayout inside the list_view ScrollView. Resource names are built from GAME_NAMES, so that
 * array has to keep the order of GAME_BUTTONS.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.screens.LottoHowToPlayDialog;
import pl.welveza.mlotto.views.TableView;

@RunWith(RobolectricTestRunner.class)
public class HowToPlayTest {

    /** Top-bar buttons in page order, with the how-to-play name of each page's game. */
    private static final int[] GAME_BUTTONS = {R.id.top_bar_button_1, R.id.top_bar_button_7, R.id.top_bar_button_2,
            R.id.top_bar_button_3, R.id.top_bar_button_5, R.id.top_bar_button_4, R.id.top_bar_button_6};
    /**
     * Each name is joined to jak_grac_ to find a string title and a string array of paragraphs;
     * for example, ej gives jak_grac_ej_title and jak_grac_ej.
     */
    private static final String[] GAME_NAMES = {"lotto", "ej", "kaskada", "multi", "mini", "ep", "ss"};

    private static LottoHowToPlayDialog open(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AppRunner.idle(main);
        // The how-to-play link sits on the results page that the button just opened.
        main.getCurrentScreen().getView().findViewById(R.id.screen_results_how_to_play).performClick();
        AppRunner.idle(main);
        return (LottoHowToPlayDialog) main.getSupportFragmentManager().findFragmentByTag("LottoHowToPlayDialog");
    }

    private static LinearLayout paragraphs(LottoHowToPlayDialog dialog) {
        // The ScrollView's single child holds the paragraph views.
        return (LinearLayout) ((ScrollView) dialog.getView().findViewById(R.id.list_view)).getChildAt(0);
    }

    @Test
    public void eachResultsPageOpensItsGamesHowToPlayAndTheCloseIconClosesIt() {
        AppRunner.useProxyPort(9);
        MainActivity main = AppRunner.launch();
        for (int i = 0; i < GAME_BUTTONS.length; i++) {
            LottoHowToPlayDialog dialog = open(main, GAME_BUTTONS[i]);

            // getIdentifier returns 0 for a name that does not exist, and getString(0) then
            // throws, so a missing resource fails the test right here.
            int title = main.getResources().getIdentifier("jak_grac_" + GAME_NAMES[i] + "_title", "string", main.getPackageName());
            assertEquals(main.getString(title), ((TextView) dialog.getView().findViewById(R.id.title_view)).getText().toString());
            int array = main.getResources().getIdentifier("jak_grac_" + GAME_NAMES[i], "array", main.getPackageName());
            // One view a paragraph, and the spacer after them.
            assertEquals(main.getResources().getStringArray(array).length + 1, paragraphs(dialog).getChildCount());

            dialog.getView().findViewById(R.id.close_icon_view).performClick();
            AppRunner.idle(main);
            // Closing removes the fragment, so the tag no longer finds it.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("LottoHowToPlayDialog"));
        }
    }

    @Test
    public void paragraphTagsGiveLeadNumberedHeadersImagesBoldIndentedTextAndTables() {
        AppRunner.useProxyPort(9);
        MainActivity main = AppRunner.launch();
        // The child indexes below follow the jak_grac_lotto array: 0 is the lead, 1 and 4 numbered
        // headers, 3 an image, 7 bold text, 8 indented text and 14 a table.
        LinearLayout lotto = paragraphs(open(main, GAME_BUTTONS[0]));

        TextView lead = (TextView) lotto.getChildAt(0);
        assertTrue(lead.getText().toString().startsWith("W Lotto skreślasz"));
        assertEquals(main.getColor(R.color.lotto_lead_text), lead.getCurrentTextColor());

        View firstHeader = lotto.getChildAt(1);
        assertEquals("Wypełnij kupon", ((TextView) firstHeader.findViewById(R.id.text)).getText().toString());
        ImageView number = firstHeader.findViewById(R.id.number);
        // Headers are numbered in order, so the first shows nr_1 and the second nr_2.
        assertEquals(R.drawable.nr_1, shadowOf(number.getDrawable()).getCreatedFromResId());
        View secondHeader = lotto.getChildAt(4);
        assertEquals(R.drawable.nr_2, shadowOf(((ImageView) secondHeader.findViewById(R.id.number)).getDrawable()).getCreatedFromResId());

        assertEquals(R.drawable.jak_grac_kupon, shadowOf(((ImageView) lotto.getChildAt(3)).getDrawable()).getCreatedFromResId());

        TextView bold = (TextView) lotto.getChildAt(7);
        assertEquals(Typeface.DEFAULT_BOLD, bold.getTypeface());
        TextView indented = (TextView) lotto.getChildAt(8);
        assertEquals("6 trafień – I stopień (kumulacja)", indented.getText().toString());
        // The delta of 1 allows for the dimension being rounded to whole pixels.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.popup_paragraph_tabbed_padding), indented.getPaddingLeft(), 1);
        assertTrue(lotto.getChildAt(14) instanceof TableView);
    }
}
