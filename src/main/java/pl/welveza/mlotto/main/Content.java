/*
 * Parses downloaded draw data and serves it back to the screens as display-ready arrays. The parse
 * methods take three formats: newline-and-tab text for prize tables and jackpots, XML for the main
 * page, and JSON for draw results. Each parsed game is stored as a JSON string under a fixed key
 * through writeToRmsWithCache, which writes a private SharedPreferences file and an in-memory
 * Hashtable. The getLast… methods read those keys back through readFromRmsWithCache and pick
 * fields by position. When nothing is stored yet or the data does not match the expected shape,
 * the resulting exception is caught and a fixed placeholder table is returned. The class also
 * holds loading flags, the advert bitmap, per-request next-update times and the lazily loaded
 * outlet list.
 */
package pl.welveza.mlotto.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.evtario.lib.ContentExtKt;
import pl.evtario.lib.Debug;
import pl.evtario.lib.MD5DataChecker;
import pl.evtario.lib.StrLib;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.rest.model.Losowanie;
import pl.welveza.mlotto.rest.model.LosowanieSuperSzansa;
import pl.welveza.mlotto.rest.responses.AllResults;
import pl.welveza.mlotto.rest.wrapper.EPWrapper;
import pl.welveza.mlotto.rest.wrapper.EuroJackpotWrapper;
import pl.welveza.mlotto.rest.wrapper.LosowanieWrapper;
import pl.welveza.mlotto.rest.wrapper.LottoWrapper;
import pl.welveza.mlotto.rest.wrapper.MMWrapper;
import pl.welveza.mlotto.screens.map.KolekturaInfo;
import pl.welveza.mlotto.screens.map.Kolektury;

/**
 * Every method reaches the same SharedPreferences file through theApplication, so a Content needs
 * a live LottoApp before any parse or getter call.
 */
public class Content {
	
	/**
	 * Name of the SharedPreferences file that holds every stored key of this class, including the
	 * archive entries.
	 */
	private static final String PREFERENCES_CONTENT_TAG = "Content";

	public static long RESULT_UPDATE_INTERVAL = 300000L;

	/**
	 * Keys for the prize tables written by parseWins. Each entry is a JSON object with
	 * "resultDate" and a flat "result" array of winner-count and amount pairs.
	 */
	private static final String RMS_WINS_LOTTO = "RMS_WINS_LOTTO";
	
	/**
	 * Only a prefix: the archive key gets "true" or "false" appended, giving one entry per value
	 * of the week flag.
	 */
	private static final String RMS_ARCHIVE_RESULTS = "RMS_ARCHIVE_LOTTO";
	private static final String RMS_WINS_LOTTO_PLUS = "RMS_WINS_LOTTO_PLUS";
	private static final String RMS_WINS_MINILOTTO = "RMS_WINS_MINILOTTO";
	private static final String RMS_WINS_MULTI_MULTI_14 = "RMS_WINS_MULTI_MULTI_14";
	private static final String RMS_WINS_MULTI_MULTI_22 = "RMS_WINS_MULTI_MULTI_22";
	private static final String RMS_WINS_MULTI_MULTI_14_PLUS = "RMS_WINS_MULTI_MULTI_14_PLUS";
	private static final String RMS_WINS_MULTI_MULTI_22_PLUS = "RMS_WINS_MULTI_MULTI_22_PLUS";
	private static final String RMS_WINS_KASKADA_14 = "RMS_WINS_KASKADA_14";
	private static final String RMS_WINS_KASKADA_22 = "RMS_WINS_KASKADA_22";
	private static final String RMS_WINS_SUPER_SZANSA_14 = "RMS_WINS_SUPER_SZANSA_14";
	private static final String RMS_WINS_SUPER_SZANSA_22 = "RMS_WINS_SUPER_SZANSA_22";
	private static final String RMS_WINS_EKSTRA_PENSJA = "RMS_WINS_EKSTRA_PENSJA";
	private static final String RMS_WINS_EKSTRA_PREMIA = "RMS_WINS_EKSTRA_PREMIA";
	/**
	 * The stored value differs from the constant's name. Existing entries are found by the value,
	 * so changing it leaves old data unreachable.
	 */
	private static final String RMS_RESULTS_MAIN_PAGE = "RMS_RESULTS_MAIN_V2";
	private static final String RMS_WINS_EURO_JACKPOT = "RMS_WINS_EURO_JACKPOT";
	
	/**
	 * Keys for the draw numbers written by parseResultsJSON; getSuperSzansaGameResults also reads
	 * them.
	 */
	private static final String RMS_RESULTS_KASKADA_22 = "RMS_RESULTS_KASKADA_22";
	private static final String RMS_RESULTS_KASKADA_14 = "RMS_RESULTS_KASKADA_14";
	private static final String RMS_RESULTS_MULTI_MULTI_14 = "RMS_RESULTS_MULTI_MULTI_14";
	private static final String RMS_RESULTS_MULTI_MULTI_22 = "RMS_RESULTS_MULTI_MULTI_22";
	private static final String RMS_RESULTS_MINILOTTO = "RMS_RESULTS_MINILOTTO";
	private static final String RMS_RESULTS_LOTTO = "RMS_RESULTS_LOTTO";
	private static final String RMS_RESULTS_SUPER_SZANSA_14 = "RMS_RESULTS_SUPER_SZANSA_14";
	private static final String RMS_RESULTS_SUPER_SZANSA_22 = "RMS_RESULTS_SUPER_SZANSA_22";
	private static final String RMS_RESULTS_SUPER_SZANSA = "RMS_RESULTS_SUPER_SZANSA";
	private static final String RMS_RESULTS_EKSTRA_PENSJA = "RMS_RESULTS_EKSTRA_PENSJA";
	
	private static final String RMS_RESULTS_EURO_JACKPOT = "RMS_RESULTS_EURO_JACKPOT";
	
	/**
	 * Keys for the jackpot entries written by parseKumulacja. Each holds "resultDate", "state" and
	 * a formatted "kumulacja" amount.
	 */
	private static final String RMS_KUMULACJA_LOTTO = "RMS_KUMULACJA_LOTTO";
	private static final String RMS_KUMULACJA_MULTI = "RMS_KUMULACJA_MULTI";
	private static final String RMS_KUMULACJA_EURO_JACKPOT = "RMS_KUMULACJA_EURO_JACKPOT";

	/**
	 * Matches strings made only of digits, dots and whitespace, including the empty string.
	 * parseMainPageData uses it to decide whether an amount is numeric and should be reformatted.
	 */
	public static final String AMOUNT_PATTERN = "^[0-9\\.\\s]*$";

	/**
	 * Each row holds three strings: a numeric code, a plural tag name and a singular tag name.
	 */
	public static final String[][] ARCHIVE_TAGS_DEFINITIONS = new String[][] {
		new String[]{"0","wynikiLotto","WynikLotto" },
		new String[]{"4","wynikiMini","WynikMini" },
		new String[]{"2","wynikiMulti","WynikMulti" },
		new String[]{"5","wynikiJoker","WynikJoker" },
		new String[]{"1","wynikiKaskada","WynikKaskada" } };

	private LottoApp theApplication;

	public Content(LottoApp theApplication) {
		this.theApplication = theApplication;
	}

	public void initialize() {
	}

	/**
	 * Returns {Lotto date, Lotto table, Plus date, Plus table}. Each table has a header row and
	 * then one row per prize tier. The stored array alternates count and amount, so tier n reads
	 * indices 2n and 2n+1. For example, index 2 is the count of "piątka" winners and index 3 is
	 * its amount.
	 */
	public Object[] getLastLottoWins() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_WINS_LOTTO);
			JSONArray wins = main.getJSONArray("result");

			JSONObject mainPlus = readFromRmsWithCache(RMS_WINS_LOTTO_PLUS);
			JSONArray winsPlus = mainPlus.getJSONArray("result");

			// The Plus table takes only the counts (even indices) from the stored data. Its
			// amounts are fixed strings in this code.
			return new Object[] {
					main.getString("resultDate"),
					new String[][] {
							{ " ", "Liczba", "Wygrana" },
							{ "szóstka", wins.getString(0),
									wins.getString(1) + " zł" },
							{ "piątka", wins.getString(2),
									wins.getString(3) + " zł" },
							{ "czwórka", wins.getString(4),
									wins.getString(5) + " zł" },
							{ "trójka", wins.getString(6),
									wins.getString(7) + " zł" } },

					mainPlus.getString("resultDate"),
					new String[][] {
							{ " ", "Liczba", "Wygrana" },
							{ "szóstka", winsPlus.getString(0), "1 000 000 zł" },
							{ "piątka", winsPlus.getString(2), "3 500 zł" },
							{ "czwórka", winsPlus.getString(4), "100 zł" },
							{ "trójka", winsPlus.getString(6), "10 zł" } }

			};
		} catch (Throwable e) {
			// Reached when either key is unstored (readFromRmsWithCache returns null, so
			// getJSONArray throws NullPointerException) or when the array is shorter than eight
			// entries.
			return new Object[] {
					"",
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "szóstka", "-", "--- zł" },
							{ "piątka", "-", "--- zł" },
							{ "czwórka", "-", "--- zł" },
							{ "trójka", "-", "--- zł" }, },

					"",
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "szóstka", "-", "1 000 000 zł" },
							{ "piątka", "-", "3 500 zł" },
							{ "czwórka", "-", "100 zł" },
							{ "trójka", "-", "10 zł" } }

			};
		}
	}

	/**
	 * Same pair layout as Lotto, with three tiers: indices 0 to 5 give count and amount for five,
	 * four and three hits.
	 */
	public Object[] getLastMinilottoWins() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_WINS_MINILOTTO);
			JSONArray wins = main.getJSONArray("result");
			return new Object[] { main.getString("resultDate"),
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "piątka", wins.getString(0),
									wins.getString(1) + " zł" },
							{ "czwórka", wins.getString(2),
									wins.getString(3) + " zł" },
							{ "trójka", wins.getString(4),
									wins.getString(5) + " zł" } } };
		} catch (Throwable e) {
			return new Object[] {
					"",
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "piątka", "-", "--- zł" },
							{ "czwórka", "-", "--- zł" },
							{ "trójka", "-", "--- zł" } } };
		}
	}

	/**
	 * Returns an array of 12: the two draw dates, then up to ten {base, Plus} string pairs, one
	 * per stored line.
	 */
	public Object[] getLastMultiMultiWins(int type) {
		try {
			JSONObject main = null;
			JSONObject mainPlus = null;
			// Any type other than TYPE_MULTI_14 or TYPE_MULTI_22 leaves main null. The next line
			// then throws, and the placeholder is returned.
			if (type == TYPE_MULTI_14) {
				main = readFromRmsWithCache(RMS_WINS_MULTI_MULTI_14);
				mainPlus = readFromRmsWithCache(RMS_WINS_MULTI_MULTI_14_PLUS);
			} else if (type == TYPE_MULTI_22) {
				main = readFromRmsWithCache(RMS_WINS_MULTI_MULTI_22);
				mainPlus = readFromRmsWithCache(RMS_WINS_MULTI_MULTI_22_PLUS);
			}
			JSONArray wins = main.getJSONArray("result");
			JSONArray winsPlus = mainPlus.getJSONArray("result");

			Object[] objects = new Object[12];
			objects[0] = main.getString("resultDate");
			objects[1] = mainPlus.getString("resultDate");
			// The loop length comes from the base array. More than ten entries overflow the 12
			// slots, and a shorter Plus array makes getString throw; both end in the placeholder.
			// Fewer than ten leave trailing slots null.
			for (int i = 0; i < wins.length(); i++) {
				objects[2 + i] = new String[] { wins.getString(i),
						winsPlus.getString(i) };
			}
			return objects;
		} catch (Throwable e) {
			// The placeholder has one pair per slot. Slot k holds k dashes joined by commas, the
			// same comma-separated form the stored lines are shown in.
			return new Object[] { "", "", new String[] { "-", "-" },
					new String[] { "-,-", "-,-" },
					new String[] { "-,-,-", "-,-,-" },
					new String[] { "-,-,-,-", "-,-,-,-" },
					new String[] { "-,-,-,-,-", "-,-,-,-,-" },
					new String[] { "-,-,-,-,-,-", "-,-,-,-,-,-" },
					new String[] { "-,-,-,-,-,-,-", "-,-,-,-,-,-,-" },
					new String[] { "-,-,-,-,-,-,-,-", "-,-,-,-,-,-,-,-" },
					new String[] {
							"-,-,-,-,-,-,-,-,-",
							"-,-,-,-,-,-,-,-,-" },
					new String[] {
							"-,-,-,-,-,-,-,-,-,-",
							"-,-,-,-,-,-,-,-,-,-" } };
		}
	}

	/**
	 * Five tiers, from 12 down to 8 hits, read as count and amount pairs from indices 0 to 9. is22
	 * picks the 22 key over the 14 key.
	 */
	public Object[] getLastKaskadaWins(boolean is22) {
		try {
			JSONObject main = readFromRmsWithCache(is22 ? RMS_WINS_KASKADA_22
					: RMS_WINS_KASKADA_14);
			JSONArray wins = main.getJSONArray("result");
			return new Object[] {
					main.getString("resultDate"),
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "12", wins.getString(0),
									wins.getString(1) + " zł" },
							{ "11", wins.getString(2),
									wins.getString(3) + " zł" },
							{ "10", wins.getString(4),
									wins.getString(5) + " zł" },
							{ "9", wins.getString(6),
									wins.getString(7) + " zł" },
							{ "8", wins.getString(8),
									wins.getString(9) + " zł" } } };
		} catch (Throwable e) {

			// The 22 placeholder carries a full sample table; the 14 placeholder shows blank
			// cells.
			if (is22)
				return new Object[] { "2016-01-06",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "12", "0", "250 000 zł" },
								{ "11", "5", "1 000 zł" },
								{ "10", "227", "25 zł" },
								{ "9", "2455", "8 zł" },
								{ "8", "11864", "2 zł" } } };
			else
				return new Object[] {
						"2016-01-11",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "12", " ", " " }, { "11", " ", " " },
								{ "10", " ", " " }, { "9", " ", " " },
								{ "8", " ", " " } } };
		}

	}

	/**
	 * Seven tiers, from 7 down to 1, read as count and amount pairs from indices 0 to 13 of the
	 * stored array.
	 */
	public Object[] getLastSuperSzansaWins(boolean is22) {
		try {
			JSONObject main = readFromRmsWithCache(is22 ? RMS_WINS_SUPER_SZANSA_22
					: RMS_WINS_SUPER_SZANSA_14);
			JSONArray wins = main.getJSONArray("result");
			return new Object[] {
					main.getString("resultDate"),
					new String[][] { { " ", "Liczba", "Wygrana" },
							{ "7", wins.getString(0),
									wins.getString(1) + " zł" },
							{ "6", wins.getString(2),
									wins.getString(3) + " zł" },
							{ "5", wins.getString(4),
									wins.getString(5) + " zł" },
							{ "4", wins.getString(6),
									wins.getString(7) + " zł" },
							{ "3", wins.getString(8),
									wins.getString(9) + " zł" },
							{ "2", wins.getString(10),
									wins.getString(11) + " zł" },
							{ "1", wins.getString(12),
									wins.getString(13) + " zł" } } };
		} catch (Throwable e) {

			if (is22)
				return new Object[] {
						"2016-04-01",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "7", "0", "2 000 000 zł" },
								{ "6", "0", "100 000 zł" },
								{ "5", "0", "10 000 zł" },
								{ "4", "0", "1000 zł" },
								{ "3", "0", "100 zł" },
								{ "2", "0", "10 zł" },
								{ "1", "0", "2 zł" } } };
			else
				return new Object[] {
						"2016-04-11",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "7", "0", "2 000 000 zł" },
								{ "6", "0", "100 000 zł" },
								{ "5", "0", "10 000 zł" },
								{ "4", "0", "1000 zł" },
								{ "3", "0", "100 zł" },
								{ "2", "0", "10 zł" },
								{ "1", "0", "2 zł" } } };
		}

	}

	/**
	 * isPremia selects the Premia key and table layout. Both layouts read eight count and amount
	 * pairs (indices 0 to 15) in the same tier order.
	 */
	public Object[] getLastEkstraPensjaWins(boolean isPremia) {
		try {

			String name;
			if (!isPremia) {
				name = RMS_WINS_EKSTRA_PENSJA;
			} else {
				name = RMS_WINS_EKSTRA_PREMIA;
			}

			JSONObject main = readFromRmsWithCache(name);

			JSONArray wins = main.getJSONArray("result");
			if (!isPremia) {
				String pw51text = wins.getString(1) + " zł";
				// The amount is compared as the already formatted string that parseWinForGame
				// stored. Only an exact match swaps in the string resource in place of "… zł".
				if (wins.getString(1).equals("1 200 000")) {
					pw51text = theApplication.getString(R.string.ep_main_win_text_wrapped);
				}
				
				// The Pensja table has a blank row after 5+1, so callers indexing rows must count
				// it: 5+0 is row 3, not row 2.
				return new Object[] {
						main.getString("resultDate"),
						new String[][] { { " ", "Liczba", "Wygrana" }, {"5+1", wins.getString(0), pw51text},
								{ "", "", ""},
								{ "5+0", wins.getString(2), wins.getString(3) + " zł"},
								{ "4+1", wins.getString(4), wins.getString(5) + " zł" },
								{ "4+0", wins.getString(6), wins.getString(7) + " zł" },
								{ "3+1", wins.getString(8), wins.getString(9) + " zł" },
								{ "3+0", wins.getString(10), wins.getString(11) + " zł" },
								{ "2+1", wins.getString(12), wins.getString(13) + " zł" },
								{ "2+0", wins.getString(14), wins.getString(15) + " zł" } } };
			} else {
				// The Premia 5+1 amount is shown without the " zł" suffix the other tiers get.
				return new Object[] {
						main.getString("resultDate"),
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "5+1", wins.getString(0), wins.getString(1)},
								{ "5+0", wins.getString(2), wins.getString(3) + " zł"},
								{ "4+1", wins.getString(4), wins.getString(5) + " zł" },
								{ "4+0", wins.getString(6), wins.getString(7) + " zł" },
								{ "3+1", wins.getString(8), wins.getString(9) + " zł" },
								{ "3+0", wins.getString(10), wins.getString(11) + " zł" },
								{ "2+1", wins.getString(12), wins.getString(13) + " zł" },
								{ "2+0", wins.getString(14), wins.getString(15) + " zł" } } };
			}
		} catch (Throwable e) {

			if (!isPremia)
				return new Object[] {
						"",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "", "", ""},
								{ "5+1", "?", "? zł" },
								{ "5+0", "?", "? zł" },
								{ "4+1", "?", "? zł" },
								{ "4+0", "?", "? zł" },
								{ "3+1", "?", "? zł" },
								{ "3+0", "?", "? zł" },
								{ "2+1", "?", "? zł" },
								{ "2+0", "?", "? zł" } } };
			else
				return new Object[] {
						"",
						new String[][] { { " ", "Liczba", "Wygrana" },
								{ "5+1", "?", "? zł" },
								{ "5+0", "?", "? zł" },
								{ "4+1", "?", "? zł" },
								{ "4+0", "?", "? zł" },
								{ "3+1", "?", "? zł" },
								{ "3+0", "?", "? zł" },
								{ "2+1", "?", "? zł" },
								{ "2+0", "?", "? zł" } } };

		}

	}

	/**
	 * Plain fields with no synchronization. They are set through the setters below and hold no
	 * data of their own beyond these values.
	 */
	private Bitmap advertBitmap;
	private boolean advertLoaded;
	private boolean mainScreenUpdated;
	private boolean archiveLoaded, archiveLoadingFailed;
	private List<KolekturaInfo> kolektury;

	/**
	 * Returns {file name base, advert link}. It returns null when the main page entry is missing
	 * or has no "reklamaLink", because getString throws on a missing key.
	 */
	public synchronized String[] getAdvertParameters() {
		try {
			return new String[] { Constants.ADVERT_FILE_NAME_BASE,
					readFromRmsWithCache(RMS_RESULTS_MAIN_PAGE).getString("reklamaLink") };
		} catch (Throwable e) {
		}
		return null;
	}
	
	/**
	 * Returns the "version" value that parseMainPageData read from "version_nr", or null when none
	 * is stored.
	 */
	public String getUpdateAppVersion() {
		try {
			return readFromRmsWithCache(RMS_RESULTS_MAIN_PAGE).getString("version");
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Each row is {image link, date, amount, city}, as built by parseMainPageData. The rows are
	 * returned sorted newest first.
	 */
	public String[][] getLastMainPageData() {
		try {
			JSONArray main = readFromRmsWithCache(RMS_RESULTS_MAIN_PAGE).getJSONArray("result");
			String[][] resultTab = new String[main.length()][];
			for (int i = 0; i < main.length(); i++) {
				resultTab[i] = StrLib.getStringArrayFromJson(main.getJSONArray(i));
			}

			// Sort by date:
			Arrays.sort(resultTab, new Comparator<String[]>() {
				// Turns a date such as "06-02-2020" (anything after the first space is ignored)
				// into "20200206", so string order equals date order. Negating the result puts
				// later dates first. A date without two dashes throws and drops to the placeholder
				// list.
				public int compare(String[] p1, String[] p2) {
					String[] dateStr1 = p1[1].split(" ")[0].split("-");
					String[] dateStr2 = p2[1].split(" ")[0].split("-");
					String date1 = dateStr1[2] + dateStr1[1] + dateStr1[0];
					String date2 = dateStr2[2] + dateStr2[1] + dateStr2[0];
					return -date1.compareTo(date2);
				}
			});
			return resultTab;

		} catch (Throwable e) {
		}
		// Reached on any failure, including a missing entry or a malformed date during sorting.
		return new String[][] {
				{ "http://mobile.draws.example/__data/assets/image/0003/27678/zdrapki_wygrane.png",
						"06-02-2020", "425 000 zł", "Gołdap" },
				{ "http://mobile.draws.example/__data/assets/image/0003/27678/zdrapki_wygrane.png",
						"05-02-2020", "425 000 zł", "Puszczykowo" },
				{ "http://mobile.draws.example/__data/assets/image/0005/29678/ww_keno.png",
						"05-02-2020", "200 000 zł", "Płock" },
				{ "http://mobile.draws.example/__data/assets/image/0003/122367/ww_szybkie600.png",
						"05-02-2020", "600 zł tyg. przez rok", "Wałbrzych" },
				{ "http://mobile.draws.example/__data/assets/image/0003/122367/ww_szybkie600.png",
						"05-02-2020", "600 zł tyg. przez rok", "Poznań" },
				{ "http://mobile.draws.example/__data/assets/image/0003/121674/ww_ekstrapremia.png",
						"04-02-2020", "100 000 zł", "Pyskowice" } };
	}

	/**
	 * Returns six values: draw date, numbers, Plus date, Plus numbers, jackpot text and jackpot
	 * state. Jackpot fields default to "" and "0" when the jackpot entry lacks them.
	 */
	public Object[] getLastLottoResult() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_LOTTO);
			JSONObject k = readFromRmsWithCache(RMS_KUMULACJA_LOTTO);

			return new Object[] { main.getString("resultDate"),
					StrLib.getStringArrayFromJson(main.getJSONArray("result")),
					main.getString("resultDatePlus"),
					StrLib.getStringArrayFromJson(main.optJSONArray("resultPlus")),
					
					k.optString("kumulacja", ""),
					k.optString("state", "0")
			};
		} catch (Throwable e) {
			Debug.warn("Can't read cached Lotto result (it's normal for the first run). " + e.toString());
			// Same six-element shape as the normal result, so callers can index it without
			// checking which path produced it.
			return new Object[] { "2011-09-10",
					new String[] { "28", "49", "10", "9", "32", "41" },
					"2011-09-10",
					new String[] { "28", "49", "10", "9", "32", "41" }, "2 000 000", "0"
		};
		}
	}

	/**
	 * Returns five values: date, five main numbers, two extra numbers, jackpot text and state. The
	 * placeholder fills the numbers from the two default helpers at the end of the class.
	 */
	public Object[] getLastEurojackpotResult() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_EURO_JACKPOT);
			JSONObject k = readFromRmsWithCache(RMS_KUMULACJA_EURO_JACKPOT);

			return new Object[] {
					main.getString("resultDate"),
					StrLib.getStringArrayFromJson(main.getJSONArray("result")),
					StrLib.getStringArrayFromJson(main.getJSONArray("extra")),
					
					k.optString("kumulacja", ""),
					k.optString("state", "0")
					};
		} catch (Throwable e) {
			Debug.warn("Can't read cached Lotto result (it's normal for the first run). " + e.toString());
			return new Object[] { "-",
					getDefaultEurojackpotNumerki(),
					getDefaultEurojackpotExtra(),
					
					"-",
					"-"
				};
		}
	}
	
	/**
	 * Twelve tiers read as count and amount pairs from indices 0 to 23 of the stored array, in the
	 * tier order written on each row label.
	 */
	public Object[] getLastEurojackpotWins() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_WINS_EURO_JACKPOT);
			JSONArray wins = main.getJSONArray("result");

			return new Object[] {
					main.getString("resultDate"),
					new String[][] { { "Stopień", "Liczba", "Wygrana" },
							{ "I  (5+2)", wins.getString(0), wins.getString(1) + " zł" },
							{ "II  (5+1)", wins.getString(2), wins.getString(3) + " zł" },
							{ "III (5+0)", wins.getString(4), wins.getString(5) + " zł" },
							{ "IV (4+2)", wins.getString(6), wins.getString(7) + " zł" },
							{ "V (4+1)", wins.getString(8), wins.getString(9) + " zł" },
							{ "VI (4+0)", wins.getString(10), wins.getString(11) + " zł" },
							{ "VII (3+2)", wins.getString(12), wins.getString(13) + " zł" },
							{ "VIII (2+2)", wins.getString(14), wins.getString(15) + " zł" },
							{ "IX (3+1)", wins.getString(16), wins.getString(17) + " zł" },
							{ "X (3+0)", wins.getString(18), wins.getString(19) + " zł" },
							{ "XI (1+2)", wins.getString(20), wins.getString(21) + " zł" },
							{ "XII (2+1)", wins.getString(22), wins.getString(23) + " zł" } }
					};
		} catch (Throwable e) {
			return new Object[] {
					"",
					new String[][] { { "Stopień", "Liczba", "Wygrana" },
							{ "I  (5+2)", "-", "- zł" },
							{ "II  (5+1)", "-", "- zł" },
							{ "III (5+0)", "-", "- zł" },
							{ "IV (4+2)", "-", "- zł" },
							{ "V (4+1)", "-", "- zł" },
							{ "VI (4+0)", "-", "- zł" },
							{ "VII (3+2)", "-", "- zł" },
							{ "VIII (2+2)", "-", "- zł" },
							{ "IX (3+1)", "-", "- zł" },
							{ "X (3+0)", "-", "- zł" },
							{ "XI (1+2)", "-", "- zł" },
							{ "XII (2+1)", "-", "- zł" } }
					};
		}
	}

	/**
	 * Returns {date, numbers}. Any read failure yields the fixed sample pair.
	 */
	public Object[] getLastMiniLottoResult() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_MINILOTTO);
			return new Object[] {
					main.getString("resultDate"),
					StrLib.getStringArrayFromJson(main.getJSONArray("result")) };
		} catch (Throwable e) {
			return new Object[] { "2011-09-10", new String[] { "38", "19", "1", "12", "3" }, };
		}
	}

	/**
	 * Needs 20 numbers in each stored draw and a "plus" value. Each draw is split into two
	 * 11-element rows: numbers 0–9 and 10–19, with the Plus number marked by a leading "-".
	 */
	public Object[] getLastMultiMultiResult() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_MULTI_MULTI_14);
			JSONArray mainWins = main.getJSONArray("result");
			JSONObject main2 = readFromRmsWithCache(RMS_RESULTS_MULTI_MULTI_22);
			JSONArray main2Wins = main2.getJSONArray("result");
			
			JSONObject k = readFromRmsWithCache(RMS_KUMULACJA_MULTI);
			
			// The first row ends with the "*Plus" label. The second ends with the Plus number
			// itself, prefixed "-". For example, with plus "45" and a drawn 45 at index 13,
			// win2[3] and win2[10] both become "-45".
			String[] win1 = new String[11];
			String plus1 = main.getString("plus");
			for (int i = 0; i < 10; i++) {
				win1[i] = mainWins.getString(i);
				if (win1[i].equals(plus1)) {
					win1[i] = "-" + win1[i];
				}
			}
			win1[10] = "*Plus";
			
			String[] win2 = new String[11];
			for (int i = 0; i < 10; i++) {
				win2[i] = mainWins.getString(i + 10);
				if (win2[i].equals(plus1)) {
					win2[i] = "-" + win2[i];
				}
			}
			win2[10] = "-" + plus1;

			String[] win3 = new String[11];
			String plus2 = main2.getString("plus");
			for (int i = 0; i < 10; i++) {
				win3[i] = main2Wins.getString(i);
				if (win3[i].equals(plus2)) {
					win3[i] = "-" + win3[i];
				}
			}
			win3[10] = "*Plus";
			
			String[] win4 = new String[11];
			for (int i = 0; i < 10; i++) {
				win4[i] = main2Wins.getString(i + 10);
				if (win4[i].equals(plus2)) {
					win4[i] = "-" + win4[i];
				}
			}
			win4[10] = "-" + plus2;
			
			// Returns eight values: the 14 date and its two rows, the 22 date and its two rows,
			// then the jackpot text and state.
			return new Object[] {
					main.getString("resultDate"),
					win1, // small numbers
					win2, // big numbers

					main2.getString("resultDate"),
					win3,
					win4,
					
					k.optString("kumulacja", ""),
					k.optString("state", "0")
				};
		} catch (Throwable e) {
			return new Object[] {
					"2011-09-22",
					
					new String[] { "28", "49", "10", "9", "32", "41", "28", "49", "10", "9", "*Plus" },
					new String[] { "49", "10", "9", "32", "41", "28", "28", "4", "1", "-45", "-45" },

					"2011-09-22",
					
					new String[] { "12", "7", "28", "9", "32", "41", "28", "49", "10", "9", "*Plus" },
					new String[] { "11", "42", "10", "9", "32", "41", "28", "28", "4", "-1", "-1" },

					"9 000 000",
					"0"
			};
		}
	}
	
	/**
	 * Unlike the other getters, it catches only JSONException and NullPointerException and logs
	 * them instead of falling back to a placeholder.
	 */
	public String getLastMultiMultiBonus() {
		try {
			JSONObject k = readFromRmsWithCache(RMS_KUMULACJA_MULTI);
			// Returns null when nothing is stored yet or the stored object has no "kumulacja" value.
			return k.getString("kumulacja");
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * The stored result must hold at least 12 numbers. Indices 0–5 form the first row and 6–11 the
	 * second; extra numbers are ignored.
	 */
	public Object[] getLastKaskada14Result() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_KASKADA_14);
			JSONArray win = main.getJSONArray("result");
			String[] newWin = new String[6];
			String[] newWin2 = new String[6];
			for (int i = 0; i < newWin.length; i++) {
				newWin[i] = win.getString(i);
			}
			for (int i = 0; i < newWin2.length; i++) {
				newWin2[i] = win.getString(i + 6);
			}
			return new Object[] { main.getString("resultDate"),
						newWin, newWin2,
					};
		} catch (Throwable e) {
			return new Object[] { "2016-01-11",
					new String[] { " ", " ", " ", " ", " ", " " },
					new String[] { " ", " ", " ", " ", " ", " " },
					};
		}
	}

	/**
	 * Same split as the 14 version, reading the 22 key instead; on failure it returns a filled
	 * sample instead of blanks.
	 */
	public Object[] getLastKaskada22Result() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_KASKADA_22);
			JSONArray win = main.getJSONArray("result");
			String[] newWin = new String[6];
			String[] newWin2 = new String[6];
			for (int i = 0; i < newWin.length; i++) {
				newWin[i] = win.getString(i);
			}
			for (int i = 0; i < newWin2.length; i++) {
				newWin2[i] = win.getString(i + 6);
			}
			return new Object[] { main.getString("resultDate"),
						newWin, newWin2
					};
		} catch (Throwable e) {
			return new Object[] { "2016-01-06",
					new String[] { "1", "2", "3", "6", "7", "11" },
					new String[] { "12", "13", "14", "17", "19", "22" },
					};
		}
	}

	/**
	 * Returns {date, six numbers, Premia date, Premia numbers}. The Premia pair is null when
	 * "resultPremia" is absent or JSON null.
	 */
	public Object[] getLastEkstraPensjaResult() {
		try {
			JSONObject main = readFromRmsWithCache(RMS_RESULTS_EKSTRA_PENSJA);
			JSONArray win1Array = main.getJSONArray("result");
			String[] win1 = new String[6];
			
			// Slot 5 is always overwritten with "-" plus the "ekstra" value. A result longer than
			// six entries throws, and the placeholder is returned instead.
			for (int i = 0; i < win1Array.length(); i++) {
				win1[i] = win1Array.getString(i);
			}
			win1[5] = "-" + main.getString("ekstra");
			
			String date1 = main.getString("resultDate");

			String date2 = null;
			String[] win2 = null;
			
			if (!main.isNull("resultPremia")) {
				JSONArray win2Array = main.getJSONArray("resultPremia");
				win2 = new String[6];
				for (int i = 0; i < win2Array.length(); i++) {
					win2[i] = win2Array.getString(i);
				}
				win2[5] = "-" + main.getString("resultPremiaExtra");
				date2 = main.getString("resultPremiaDate");
			}
			
			return new Object[] { date1, win1, date2, win2 };
		} catch (Throwable e) {
			// The placeholder marks the extra number with "-" the same way the real rows do.
			return new Object[] { "?", new String[] { "?", "?", "?", "?", "?", "-?" },
					null, null, null,
				};
		}
	}

	public boolean isAdvertLoaded() {
		return advertLoaded;
	}

	public void setAdvertLoaded(boolean advertLoaded) {
		this.advertLoaded = advertLoaded;
	}

	public boolean isMainScreenUpdated() {
		return mainScreenUpdated;
	}

	public void setArchiveLoaded(boolean b) {
		archiveLoaded = b;
	}

	public boolean isArchiveLoaded() {
		return archiveLoaded;
	}

	public void setArchiveLoadingFailed(boolean b) {
		archiveLoadingFailed = b;
	}

	public boolean isArchiveLoadingFailed() {
		return archiveLoadingFailed;
	}

	public void setMainScreenUpdated(boolean mainScreenUpdated) {
		this.mainScreenUpdated = mainScreenUpdated;
	}

	/**
	 * Parses the XML main page into one JSON object and stores it under the main-page key.
	 * Anything that throws, including unexpected tags, skips the store because writing is the last
	 * step, so the previous entry stays.
	 */
	public void parseMainPageData(String data) {
		JSONArray results = new JSONArray();
		JSONObject content = new JSONObject();

		try {
			XmlPullParser xmlParser;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlParser = factory.newPullParser();
			// The string is re-encoded to UTF-8 bytes and read back as UTF-8, so the parser sees
			// the text unchanged.
			xmlParser.setInput(new InputStreamReader(
					new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

			// ------------------------------------------------
			// Parse main file:
			xmlParser.nextTag();
			// The document must start with a "wygrane" element whose direct children are all
			// "wygrana". Each child's own children must be text-only, because nextText throws on
			// nested elements.
			xmlParser.require(XmlPullParser.START_TAG, null, "wygrane");
			while (xmlParser.nextTag() == XmlPullParser.START_TAG) {
				xmlParser.require(XmlPullParser.START_TAG, null, "wygrana");
				// Slots: 0 the "gra" attribute, 1 "data", 2 "wartosc", 3 "miasto". A missing child
				// leaves its slot null, and other child names are ignored.
				Object[] win = new Object[4];
				win[0] = xmlParser.getAttributeValue(null, "gra");
				Debug.debug("Gra: " + win[0]);

				while (xmlParser.nextTag() == XmlPullParser.START_TAG) {
					String text = xmlParser.nextText();
					Debug.debug(xmlParser.getName() + ": " + text);
					if (xmlParser.getName().equals("data")) {
						win[1] = text;
					} else if (xmlParser.getName().equals("wartosc")) {
						// Only plain numbers are reformatted. For example, "425 000" loses its
						// spaces, becomes 425000 through BigDecimal, then goes to formatAmount and
						// gets the currency suffix. A dot is read as a decimal point, so "425.50"
						// keeps only 425. An empty string or one with tabs makes BigDecimal throw,
						// and the raw text is kept.
						if (text.matches(AMOUNT_PATTERN)) {
							text = text.replaceAll(" ", "");
							try {
								text = String.valueOf(new BigDecimal(text).longValue());
								text = StrLib.formatAmount(text) + " " +
										theApplication.getString(R.string.zl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						win[2] = text;
					} else if (xmlParser.getName().equals("miasto")) {
						win[3] = text;
					}
				}
				xmlParser.require(XmlPullParser.END_TAG, null, "wygrana");

				JSONArray jWin = new JSONArray();
				for (int i = 0; i < win.length; i++) {
					jWin.put(win[i]);
				}
				results.put(jWin);
			}
			xmlParser.require(XmlPullParser.END_TAG, null, "wygrane");

			// ------------------------------------------------
			// Parse advert file:
			boolean inAdvert = false;
			String advertLink = null;
			String advertImg = null;
			String advertImgSmall = null;
			String version = null;
			
			// After "wygrane" closes, the rest is walked event by event to the end of the
			// document. Only "grafika", "grafika_mala" and "link" are taken inside a "reklama"
			// block, while "version_nr" is taken anywhere. A later occurrence overwrites an
			// earlier one.
			while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlParser.getName() != null
						&& xmlParser.getName().equals("reklama")) {
					if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
						Debug.debug("Starting reklama block");
						inAdvert = true;
					} else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
						Debug.debug("Finishing reklama block");
						inAdvert = false;
					}
				}
				if (xmlParser.getName() != null
						&& xmlParser.getName().equals("grafika") && inAdvert) {
					advertImg = xmlParser.nextText();
				}
				if (xmlParser.getName() != null
						&& xmlParser.getName().equals("grafika_mala") && inAdvert) {
					advertImgSmall = xmlParser.nextText();
				}
				if (xmlParser.getName() != null
						&& xmlParser.getName().equals("link") && inAdvert) {
					advertLink = xmlParser.nextText();
				}
				if (xmlParser.getName() != null
						&& xmlParser.getName().equals("version_nr")) {
					version = xmlParser.nextText();
				}
				// nextText leaves the parser on the element's end tag, so this single next() is
				// enough to move on without skipping a sibling.
				xmlParser.next();
			}
			// ------------------------------------------------
			// End of parsing:

			content.put("result", results);
			// Advert and version values that were never found stay null. Android's JSONObject.put
			// removes the key for null, so readers see the key as missing.
			content.put("reklamaImg", advertImg);
			content.put("reklamaImgMala", advertImgSmall);
			content.put("reklamaLink", advertLink);
			content.put("version", version);

			Debug.debugMore("Final json: " + content.toString(2));
			writeToRmsWithCache(RMS_RESULTS_MAIN_PAGE, content);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If MD5DataChecker.checkAndStore returns true for this game's key and data, it returns true
	 * at once without parsing. Otherwise it parses, stores and returns false, even when parsing
	 * throws.
	 */
	public boolean parseKumulacja(int gameType, String data) {
		if (MD5DataChecker.checkAndStore(theApplication, "kumulacja" + gameType, data)) return true;

		try {
			String[] list = data.split("\n");
			JSONObject content = new JSONObject();
			
			String[] gameLine = list[1].split("\t");
			String state = gameLine[0];
			String kumulacja = gameLine[1];
			
			content.put("resultDate", list[0]);
			content.put("state", state);
			
			switch (gameType) {
			case LottoApp.GAME_LOTTO:
				// The amount arrives in millions, so "15" is stored as "15 000 000".
				content.put("kumulacja", kumulacja + " 000 000");
				writeToRmsWithCache(RMS_KUMULACJA_LOTTO, content);
				break;
			
			case LottoApp.GAME_MULTI_MULTI:
				content.put("kumulacja", kumulacja);
				writeToRmsWithCache(RMS_KUMULACJA_MULTI, content);
				break;
				
			// Joker goes through the same parsing, but its result is written to no key.
			case LottoApp.GAME_JOKER: // not stored
				content.put("kumulacja", kumulacja);
				break;
				
			case LottoApp.GAME_EURO_JACKPOT:
				// Only the first space-separated token is kept, so "120 mln" becomes "120 000
				// 000". An empty amount is stored as "-".
				if (kumulacja != null && kumulacja.length() > 0) {
					content.put("kumulacja", kumulacja.split(" ")[0] + " 000 000");
				} else {
					content.put("kumulacja", kumulacja + "-");
				}
				writeToRmsWithCache(RMS_KUMULACJA_EURO_JACKPOT, content);
				break;
			}
			

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads one newline-separated feed holding every game's prize table in a fixed order. Each
	 * block is a date line followed by a fixed number of tier lines, so a wrong count shifts every
	 * later block. An exception stops the remaining blocks, but those already parsed stay stored.
	 */
	public boolean parseWins(String data) {
		if (MD5DataChecker.checkAndStore(theApplication, "wins", data)) return true;
		
		try {
			int cursor = 0;

			String[] list = data.split("\n");

			// parseWinForGame returns the absolute next cursor, so its result is assigned.
			// parseWinsMultiMulti returns only the number of lines it read, so its result is
			// added.
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_LOTTO, 4, false);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_MINI_LOTTO, 3, false);
			// Joker has no case in parseWinForGame, so this block of seven lines is read only to
			// move the cursor past it.
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_JOKER, 7, false);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_KASKADA, 5, false);
			cursor += parseWinsMultiMulti(TYPE_MULTI_14, list, cursor);
			cursor += parseWinsMultiMulti(TYPE_MULTI_14_PLUS, list, cursor);
			cursor += parseWinsMultiMulti(TYPE_MULTI_22, list, cursor);
			cursor += parseWinsMultiMulti(TYPE_MULTI_22_PLUS, list, cursor);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_LOTTO, 4, true);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_EKSTRA_PENSJA, 8, false);
			// This writes the same key as the earlier Kaskada call without alt, so the stored
			// Kaskada 14 wins come from this later block.
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_KASKADA, 5, false);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_KASKADA, 5, true);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_SUPER_SZANSA, 7, false);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_SUPER_SZANSA, 7, true);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_EURO_JACKPOT, 12, false);
			cursor = parseWinForGame(list, cursor, LottoApp.GAME_EKSTRA_PENSJA, 8, true);
			
			return false;

		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	private int parseWinForGame(String[] list, int cursor, int type, int count, boolean alt)
			throws JSONException {
		JSONObject content = new JSONObject();
		content.put("resultDate", list[cursor++]);

		JSONArray wins = new JSONArray();
		for (int i = 0; i < count; i++) {
			// Every tier line advances the cursor even when it is invalid, so the block length
			// stays fixed. A skipped line leaves the result array two entries short, and the
			// matching getter falls back to its placeholder.
			String[] s = list[cursor++].split("\t");
			if (s.length > 1) {
				wins.put(s[0]);
				// The amount must parse as BigDecimal and is cut to its integer part before
				// formatting: "12345.60" becomes formatAmount("12345"). Amounts with spaces throw,
				// which ends the whole parseWins pass.
				wins.put(StrLib.formatAmount(String.valueOf(new BigDecimal(s[1]).longValue())));
			} else {
				Debug.debug("Invalid line in data source.");
			}
		}
		content.put("result", wins);
		Debug.debugMore(content.toString(2));

		// Types with no case here, such as Joker, are parsed only to advance the cursor.
		switch (type) {
		case LottoApp.GAME_LOTTO:
			if (!alt) {
				writeToRmsWithCache(RMS_WINS_LOTTO, content);
			} else {
				writeToRmsWithCache(RMS_WINS_LOTTO_PLUS, content);
			}
			break;
		case LottoApp.GAME_KASKADA:
			if (!alt) {
				writeToRmsWithCache(RMS_WINS_KASKADA_14, content);
			} else {
				writeToRmsWithCache(RMS_WINS_KASKADA_22, content);
			}
			break;
		case LottoApp.GAME_EKSTRA_PENSJA:
			if (alt) {
				writeToRmsWithCache(RMS_WINS_EKSTRA_PREMIA, content);
			} else {
				writeToRmsWithCache(RMS_WINS_EKSTRA_PENSJA, content);
			}
			break;
		case LottoApp.GAME_MINI_LOTTO:
			writeToRmsWithCache(RMS_WINS_MINILOTTO, content);
			break;
		case LottoApp.GAME_SUPER_SZANSA:
			if (!alt) {
				writeToRmsWithCache(RMS_WINS_SUPER_SZANSA_14, content);
			} else {
				writeToRmsWithCache(RMS_WINS_SUPER_SZANSA_22, content);
			}
			break;
		case LottoApp.GAME_EURO_JACKPOT:
			writeToRmsWithCache(RMS_WINS_EURO_JACKPOT, content);
			break;
		}

		return cursor;
	}

	/**
	 * Reads a date line and ten raw lines, storing each line unsplit, and returns how many lines
	 * it consumed. If the list ends early, the exception is logged and the partial count is
	 * returned, for example 5 when the fifth win line is missing.
	 */
	public int parseWinsMultiMulti(int type, String[] list, int cursor) {
		// Number of lines consumed: the date line plus one line per win
		int linesRead = 0;
		try {
			JSONObject content = new JSONObject();
			content.put("resultDate", list[cursor]);
			linesRead = 1;

			JSONArray wins = new JSONArray();
			for (int i = 0; i < 10; i++) {
				wins.put(list[cursor + 1 + i]);
				linesRead++;
			}
			content.put("result", wins);

			switch (type) {
			case TYPE_MULTI_14:
				writeToRmsWithCache(RMS_WINS_MULTI_MULTI_14, content);
				break;
			case TYPE_MULTI_14_PLUS:
				writeToRmsWithCache(RMS_WINS_MULTI_MULTI_14_PLUS, content);
				break;
			case TYPE_MULTI_22:
				writeToRmsWithCache(RMS_WINS_MULTI_MULTI_22, content);
				break;
			case TYPE_MULTI_22_PLUS:
				writeToRmsWithCache(RMS_WINS_MULTI_MULTI_22_PLUS, content);
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return linesRead;
	}

	/**
	 * Type codes for the four Multi Multi prize tables; getLastMultiMultiWins accepts only the two
	 * base codes.
	 */
	public static final int TYPE_MULTI_14 = 1;

	public static final int TYPE_MULTI_14_PLUS = 2;

	public static final int TYPE_MULTI_22 = 3;

	public static final int TYPE_MULTI_22_PLUS = 4;

	// ----------------------------------------------------------------

	public void parseArchive(String data, boolean thisWeek) {
		// Stores the raw archive text through saveLastArchive on the Content held by the
		// application, without parsing it here.
		Debug.debug(data);
		this.theApplication.getContent().saveLastArchive(data, thisWeek);
	}

	/**
	 * Returns the archive saved for the given flag, or null when none is saved or the saved text
	 * is not a JSON object. No method here puts archive keys into the memory cache, so this reads
	 * from preferences and sees the latest save.
	 */
	public JSONObject getLastArchive(boolean checkOtherWeek) {
		Debug.debug("The same day: " + checkOtherWeek);
		try {
			return readFromRmsWithCache(RMS_ARCHIVE_RESULTS + checkOtherWeek);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The key is the prefix plus the flag, for example "RMS_ARCHIVE_LOTTOtrue". A null archiveData
	 * removes that entry. commit writes synchronously before the check read below.
	 */
	public void saveLastArchive(String archiveData, boolean checkOtherWeek) {
		Debug.debug("The same day: " + checkOtherWeek);
		SharedPreferences preferences = theApplication.getSharedPreferences(
			PREFERENCES_CONTENT_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String tag = RMS_ARCHIVE_RESULTS + checkOtherWeek;
		if (archiveData != null) {
			editor.putString(tag, archiveData);
		} else {
			editor.remove(tag);
		}
		editor.commit();
		Debug.debug("Saving result for " + tag);
		Debug.warn("Verify saved content: " +
								preferences.getString(tag, null));
	}

	/**
	 * Kept in memory only, so every time is lost when the process ends.
	 */
	private Hashtable<String, Long> nextUpdateTimestamps = new Hashtable<>();

	/**
	 * The key joins both codes with a dot, so game 3 with request 1 becomes "3.1".
	 */
	public void setNextUpdateTime(int gameType, int requestType, long nextUpdateTime) {
		Debug.debug("Setting update time " + gameType + "." + requestType
								+ " = " + nextUpdateTime);
		nextUpdateTimestamps.put("" + gameType + "." + requestType,
								nextUpdateTime);
	}

	public long getNextUpdateTime(int gameType, int requestType) {
		Long nextLong = nextUpdateTimestamps.get("" + gameType + "."
								+ requestType);
		Debug.debug("Next update time " + gameType + "." + requestType + " = "
								+ nextLong);
		// 0 means no time was set for that pair.
		return nextLong != null ? nextLong : 0;
	}

	/**
	 * Memory copy of stored entries, filled only by writeToRmsWithCache. Reads from preferences
	 * are not added here, so each uncached read parses the stored string again.
	 */
	private Hashtable<String, JSONObject> cachedResults = new Hashtable<String, JSONObject>();

	/**
	 * The preferences are written first with commit, which blocks until done; the memory cache is
	 * updated second. Later reads in this process return this same object instance, so changing it
	 * changes what the getters see.
	 */
	public void writeToRmsWithCache(String name, JSONObject object) {
		SharedPreferences preferences = theApplication.getSharedPreferences(
								PREFERENCES_CONTENT_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, object.toString());
		editor.commit();
		cachedResults.put(name, object);
	}

	/**
	 * Returns the cached object, the object parsed from preferences, or null when the key was
	 * never stored. Callers that use the result directly depend on the resulting
	 * NullPointerException reaching their catch blocks to produce placeholders.
	 */
	public JSONObject readFromRmsWithCache(String name) throws JSONException {
		if (cachedResults.containsKey(name)) {
			Debug.debug("Returning memory cached results: " + name);
			return cachedResults.get(name);
		} else {
			SharedPreferences preferences = theApplication.getSharedPreferences(
								PREFERENCES_CONTENT_TAG, Context.MODE_PRIVATE);
			Debug.debug("Returning results from RMS: " + name);
			return preferences.contains(name) ? new JSONObject(
					preferences.getString(name, ""))
					: null;
		}
	}

	public Bitmap getAdvertBitmap() {
		return advertBitmap;
	}

	public void setAdvertBitmap(Bitmap advertBitmap) {
		this.advertBitmap = advertBitmap;
	}
	
	// Places data
	public List<KolekturaInfo> getKolektury() {
		// Loaded once from the raw resource with Gson and kept in the field. The check is not
		// synchronized, so two first calls on different threads may both load the list.
		if (kolektury == null) {
			String jsonString = ContentExtKt.loadStringFromRaw(theApplication, R.raw.kolektury);
			Gson gson = new Gson();
			Kolektury k = gson.fromJson(jsonString, Kolektury.class);
			kolektury = k.getKolektury();
		}
		return kolektury;
	}

	public enum ContentLoadingState {
		NONE, IN_PROGRESS, SUCCESS, FAILED
	};

	/**
	 * volatile so that a state set on one thread is seen by readers on other threads.
	 */
	public volatile ContentLoadingState loadingStateAllUpdates = ContentLoadingState.NONE;

	public boolean alreadyAskedForPermissions = false;
	

	
	/**
	 * gameRequested -1 stores every game. Any other code stores only its own entries. As in
	 * parseKumulacja, checkAndStore returning true returns true without parsing, and every other
	 * path returns false.
	 */
	public boolean parseResultsJSON(int gameRequested, String data) {
		if (MD5DataChecker.checkAndStore(theApplication, "results" + gameRequested, data)) {
			return true;
		}

		// Jackson maps the whole payload into AllResults. Each game is then wrapped together with
		// the shared Super Szansa draws, which getSuperSzansaGameResults later reads back from the
		// stored object.
		ObjectMapper mapper = new ObjectMapper();

		try {

			AllResults allResults = mapper.readValue(data, AllResults.class);

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_LOTTO}).contains(gameRequested)) {
				writeToRmsWithCache(RMS_RESULTS_LOTTO, new LottoWrapper(allResults.lotto, allResults.plus, allResults.superszansa).toJSONObject());
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_KASKADA}).contains(gameRequested)) {
				// Which draw goes to the 14 key is decided by its time, not by its field name. If
				// kaskada1 is at "…14:00" it is stored as 14 and kaskada2 as 22; if it is at
				// "…22:00" the two swap.
				if (isBeforeEvening(allResults.kaskada1)) {
					writeToRmsWithCache(RMS_RESULTS_KASKADA_14, new LosowanieWrapper(allResults.kaskada1, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_KASKADA_22, new LosowanieWrapper(allResults.kaskada2, allResults.superszansa).toJSONObject());
				} else {
					writeToRmsWithCache(RMS_RESULTS_KASKADA_14, new LosowanieWrapper(allResults.kaskada2, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_KASKADA_22, new LosowanieWrapper(allResults.kaskada1, allResults.superszansa).toJSONObject());
				}
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_MULTI_MULTI}).contains(gameRequested)) {
				if (isBeforeEvening(allResults.multiMulti1)) {
					writeToRmsWithCache(RMS_RESULTS_MULTI_MULTI_14, new MMWrapper(allResults.multiMulti1, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_MULTI_MULTI_22, new MMWrapper(allResults.multiMulti2, allResults.superszansa).toJSONObject());
				} else {
					writeToRmsWithCache(RMS_RESULTS_MULTI_MULTI_14, new MMWrapper(allResults.multiMulti2, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_MULTI_MULTI_22, new MMWrapper(allResults.multiMulti1, allResults.superszansa).toJSONObject());
				}
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_EKSTRA_PENSJA}).contains(gameRequested)) {
				writeToRmsWithCache(RMS_RESULTS_EKSTRA_PENSJA, new EPWrapper(allResults.ekstraPensja, allResults.ekstraPremia, allResults.superszansa).toJSONObject());
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_MINI_LOTTO}).contains(gameRequested)) {
				writeToRmsWithCache(RMS_RESULTS_MINILOTTO, new LosowanieWrapper(allResults.miniLotto, allResults.superszansa).toJSONObject());
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_EURO_JACKPOT}).contains(gameRequested)) {
				writeToRmsWithCache(RMS_RESULTS_EURO_JACKPOT, new EuroJackpotWrapper(allResults.eurojackpot, allResults.superszansa).toJSONObject());
			}

			if (Arrays.asList(new Integer[]{-1, LottoApp.GAME_SUPER_SZANSA}).contains(gameRequested)) {
				if (isBeforeEvening(allResults.superszansa1)) {
					writeToRmsWithCache(RMS_RESULTS_SUPER_SZANSA_14, new LosowanieWrapper(allResults.superszansa1, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_SUPER_SZANSA_22, new LosowanieWrapper(allResults.superszansa2, allResults.superszansa).toJSONObject());
				} else {
					writeToRmsWithCache(RMS_RESULTS_SUPER_SZANSA_14, new LosowanieWrapper(allResults.superszansa2, allResults.superszansa).toJSONObject());
					writeToRmsWithCache(RMS_RESULTS_SUPER_SZANSA_22, new LosowanieWrapper(allResults.superszansa1, allResults.superszansa).toJSONObject());
				}
			}

		} catch (Exception ex) {
			// Any exception, for example a draw without a time, stops the remaining games. Entries
			// already written stay, and only the raw payload is logged.
			Log.d("Content", "parseResultsJSON: " + data);
		}

		return false;
	}

	/**
	 * Stores the results for every game, the same as passing -1.
	 */
	public void parseResultsJSON(String data) {
		parseResultsJSON(-1, data);
	}

	// Draws held before 18:00 count as the earlier draw of the day
	private boolean isBeforeEvening(Losowanie draw) {
		// Expects "date hour:…" with a space before the time. For "2016-01-06 21:40", it takes
		// "21", so the draw is not before evening. A value without a space throws, and the caller
		// handles the exception.
		String date = draw.dataLosowania;
		int time = Integer.parseInt(date.split(" ")[1].split(":")[0]);
		return time < 18;
	}

	/**
	 * whichLevel 1 selects the 14 draw and any other value selects the 22 draw for games that have
	 * both. The method returns an empty list when the game code has no case or when reading fails.
	 */
	public List<Integer> getSuperSzansaGameResults(int gameAbb, int whichLevel) {
		List<Integer> letters = new ArrayList<Integer>();
		try {
			JSONObject letterGamesWins = new JSONObject();
			switch (gameAbb) {
				case LottoApp.GAME_LOTTO:
					letterGamesWins = readFromRmsWithCache(RMS_RESULTS_LOTTO);
					break;
				case LottoApp.GAME_KASKADA:
					if (whichLevel == 1) {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_KASKADA_14);
					} else {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_KASKADA_22);
					}
					break;
				case LottoApp.GAME_MULTI_MULTI:
					if (whichLevel == 1) {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_MULTI_MULTI_14);
					} else {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_MULTI_MULTI_22);
					}
					break;
				case LottoApp.GAME_EKSTRA_PENSJA:
					letterGamesWins = readFromRmsWithCache(RMS_RESULTS_EKSTRA_PENSJA);
					break;
				case LottoApp.GAME_MINI_LOTTO:
					letterGamesWins = readFromRmsWithCache(RMS_RESULTS_MINILOTTO);
					break;
				case LottoApp.GAME_SUPER_SZANSA:
					if (whichLevel == 1) {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_SUPER_SZANSA_14);
					} else {
						letterGamesWins = readFromRmsWithCache(RMS_RESULTS_SUPER_SZANSA_22);
					}
					break;
				default:
					break;
			}

			ObjectMapper mapper = new ObjectMapper();

			// For other games, the Super Szansa numbers are the entry in the stored "superszansa"
			// array whose numerLosowania equals "superszansaID". If several match, the last one
			// wins; if none match, the list stays empty.
			if (gameAbb != LottoApp.GAME_SUPER_SZANSA) {
				// Without a stored entry, "{}" is not an array, so Jackson throws and the empty
				// list is returned.
				LosowanieSuperSzansa[] ss = mapper.readValue(letterGamesWins != null ? letterGamesWins.getJSONArray("superszansa").toString() : "{}", LosowanieSuperSzansa[].class);
				int id = letterGamesWins.optInt("superszansaID", -1);

				for (LosowanieSuperSzansa numerkiSet : ss) {
					if (id == numerkiSet.numerLosowania) {
						letters = numerkiSet.numerki;
					}
				}
			} else {
				// For Super Szansa itself, the stored object is read as a LosowanieWrapper and its
				// result strings are converted one by one.
				LosowanieWrapper result = mapper.readValue(letterGamesWins != null ? letterGamesWins.toString() : "{}", LosowanieWrapper.class);

				for (String puszka : result.result) {
					try {
						// A string that is not a number adds null instead of being skipped, so
						// each number keeps its position in the list.
						letters.add(Integer.parseInt(puszka));
					} catch (Throwable t) {
						letters.add(null);
					}
				}
			}

		} catch (Exception ex) {
			Log.d("Content", "getSuperSzansaGameResults: " + ex.getLocalizedMessage(), ex);
		}

		return letters;
	}

	/**
	 * Returns the whole stored Super Szansa draw for the chosen level, or null when reading or
	 * mapping fails. With nothing stored, "{}" is mapped instead.
	 */
	public LosowanieWrapper getSuperSzansaGameResults(int whichLevel) {
		LosowanieWrapper wrapper = null;

		try {
			JSONObject letterGamesWins;

			if (whichLevel == 1) {
				letterGamesWins = readFromRmsWithCache(RMS_RESULTS_SUPER_SZANSA_14);
			} else {
				letterGamesWins = readFromRmsWithCache(RMS_RESULTS_SUPER_SZANSA_22);
			}

			ObjectMapper mapper = new ObjectMapper();

			wrapper = mapper.readValue(letterGamesWins != null ? letterGamesWins.toString() : "{}", LosowanieWrapper.class);

		} catch (Exception e) {
			Log.d("Content", "getSuperSzansaGameResults: " + e.getLocalizedMessage(), e);
		}

		return wrapper;
	}

	/**
	 * Each call returns a new array of blank cells, so callers may change it without touching
	 * other results.
	 */
	public static String[] getDefaultEurojackpotExtra() {
		return new String[]{" ", " "};
	}

	public static String[] getDefaultEurojackpotNumerki() {
		return new String[]{" ", " ", " ", " ", " "};
	}

	/**
	 * Rows are ragged. After two header rows, each pair of rows gives the prizes for k hits, the
	 * base row followed by its PLUS row. Prizes start at column 2 for 10 picks and run down to k
	 * picks. For example, the "7" row lists four prizes for 10, 9, 8 and 7 picks.
	 */
	public String[][] getMultiMultiPrices() {
		return new String[][]{
				{"",	"",	"Ilość typowanych liczb","","","","","","","","",""},
				{"",	"",	"10","9","8","7","6",  "5", "4", "3", "2", "1"},
				
				{"","10",				"250 000"},
				{"","PLUS",				"2 500 000"},
				{"","9",				"10 000", 		"70 000"},
				{"","PLUS",				"50 000", 		"300 000"},
				{"","8",				"520",			"2 000",	"22 000"},
				{"","PLUS",				"1 520",		"10 000",	"130 000"},
				{"","7",				"140",			"300",		"600",		"6 000"},
				{"","PLUS",				"380",			"900",		"1 800",	"22 000"},
				{"","6",				"12",			"42",		"60",		"200",		"1 300"},
				{"","PLUS",				"36",			"122",		"180",		"700",		"4 300"},
				{"","5",				"4",			"8",		"20",		"20",		"120",		"700"},
				{"","PLUS",				"12",			"22",		"48",		"70",		"320",		"1800"},
				{"","4",				"2",			"2",		"4",		"4",		"8",		"20", "84"},
				{"","PLUS",				"6",			"6",		"14",		"14",		"20",		"80", "384"},
				{"","3",				"-",			"-",		"-",		"2",		"2",		"4",		"8",		"54"},
				{"","PLUS",				"4",			"4",		"4",		"8",		"12",		"20",		"48",	"214"},
				{"","2",				"-",			"-",		"-",		"-",		"-",		"-",		"2",		"2",		"16"},
				{"","PLUS",				"4",			"4",		"4",		"8",		"10",		"10",		"16",	"28",	"120"},
				{"","1",				"-",			"-",		"-",		"-",		"-",		"-",		"-",		"-",		"-",		"4"},
				{"","PLUS",				"10",			"14",		"14",		"14",		"14",		"14",		"16",	"18",	"24",	"88"},
				
			};
			
	}

}
