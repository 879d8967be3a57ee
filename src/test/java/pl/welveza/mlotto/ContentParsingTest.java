/*
 * Feeds the app's Content object JSON draw results, jackpot texts and main-page XML, then checks
 * what its getters return. Each test writes into the Content of the application Robolectric gives
 * that test and reads only what it wrote there.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.wrapper.SSWrapper;

/** The parsing rules that the startup update, results, wins and main screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentParsingTest {

    private final Content content = ((LottoApp) RuntimeEnvironment.getApplication()).getContent();

    /**
     * Builds one draw's JSON with draw number 1, a date-time and a comma-separated list of
     * numbers.
     */
    private static String draw(String date, String numbers) {
        return "{\"num_losowania\":1,\"data_losowania\":\"" + date + "\",\"numerki\":\"" + numbers + "\"}";
    }

    @Test
    public void drawsGoToTheEarlyOrLateSlotByTheirHourAndTheirNumbersAreSorted() {
        // The slot follows the hour and not the key: Kaskada1 at 22:00 fills the 22 slot, Kaskada2
        // at 14:00 the 14 slot.
        content.parseResultsJSON(1, "{\"Kaskada1\":" + draw("2026-12-16 22:00:00", "24,2,3,4,5,6,7,8,9,10,11,12")
                + ",\"Kaskada2\":" + draw("2026-12-16 14:00:00", "13,14,15,16,17,18,19,20,21,22,23,1")
                + ",\"Superszansa\":[]}");

        // The twelve numbers 13 to 23 and 1, sorted numerically, begin 1, 13, 14, 15, 16, 17;
        // element [1] keeps the first six.
        assertArrayEquals(new String[]{"1", "13", "14", "15", "16", "17"}, (String[]) content.getLastKaskada14Result()[1]);
        // From 24 and 2 to 12 the sorted first six are 2 to 7; 24 is sorted last.
        assertArrayEquals(new String[]{"2", "3", "4", "5", "6", "7"}, (String[]) content.getLastKaskada22Result()[1]);
    }

    @Test
    public void jackpotsAreReadInMillionsAndTheSameTextTwiceIsUnchanged() {
        // Before any jackpot is stored the Multi Multi bonus reads as none.
        assertNull(content.getLastMultiMultiBonus());
        content.parseResultsJSON(0, "{\"Lotto\":" + draw("2026-12-15 22:00:00", "1,2,3,4,5,6")
                + ",\"LottoPlus\":" + draw("2026-12-15 22:00:00", "1,2,3,4,5,6") + ",\"Superszansa\":[]}");
        content.parseResultsJSON(7, "{\"EJ\":{\"num_losowania\":1,\"data_losowania\":\"2026-12-15 21:00:00\","
                + "\"numerki\":\"1,2,3,4,5\",\"extra\":\"9,2\"},\"Superszansa\":[]}");

        // The first call stores a new value and returns false; the same text again returns true.
        assertFalse(content.parseKumulacja(0, "2026-12-17\n1\t15"));
        assertTrue(content.parseKumulacja(0, "2026-12-17\n1\t15"));
        assertFalse(content.parseKumulacja(7, "2026-12-18\n1\t120 mln zł"));

        // A plain 15 is read as millions and shown with space-grouped thousands.
        assertEquals("15 000 000", content.getLastLottoResult()[4]);
        // "120 mln zł" gives the same form: 120 000 000.
        assertEquals("120 000 000", content.getLastEurojackpotResult()[3]);
        // The extra numbers "9,2" come back sorted.
        assertArrayEquals(new String[]{"2", "9"}, (String[]) content.getLastEurojackpotResult()[2]);
    }

    @Test
    public void superSzansaDrawsAreWrappedAsAnObjectHoldingTheirList() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Losowanie first = mapper.readValue(draw("2026-12-16 14:00:00", "6,1,0,8,5,2,7"), Losowanie.class);
        Losowanie second = mapper.readValue(draw("2026-12-16 22:00:00", "9,4,2,7,0,6,1"), Losowanie.class);

        // Both draws end up in the wrapper's "losowania" array.
        assertEquals(2, new SSWrapper(Arrays.asList(first, second)).toJSONObject().getJSONArray("losowania").length());
    }

    @Test
    public void mainPageWinsAreSortedNewestFirstWithAmountsFormattedAndTheAdvertReadAfterThem() {
        // Dates are in day-month-year form, so sorting must compare them as dates: 10-12 comes
        // before 02-12, which comes before 15-11.
        content.parseMainPageData("<wygrane>"
                + "<wygrana gra=\"a.png\"><data>02-12-2026</data><wartosc>425000</wartosc><miasto>A</miasto></wygrana>"
                + "<wygrana gra=\"b.png\"><data>15-11-2026</data><wartosc>1.000</wartosc><miasto>B</miasto></wygrana>"
                + "<wygrana gra=\"c.png\"><data>10-12-2026</data><wartosc>600 zł tyg.</wartosc><miasto>C</miasto></wygrana>"
                + "</wygrane><reklama><grafika>g.gif</grafika><link>http://x.example/</link></reklama>");

        String[][] wins = content.getLastMainPageData();
        assertArrayEquals(new String[]{"c.png", "10-12-2026", "600 zł tyg.", "C"}, wins[0]);
        // A plain 425000 is grouped and given the currency: "425 000 zł".
        assertEquals("425 000 zł", wins[1][2]);
        // "1.000" is read as the number 1, so it becomes "1 zł".
        assertEquals("1 zł", wins[2][2]);
        // Element [1] of the advert parameters is the link read after the wins.
        assertEquals("http://x.example/", content.getAdvertParameters()[1]);
    }
}
