/*
 * Shared constants: the addresses the app fetches draw results, wins, the archive, jackpot pools
 * and an advert image from, plus two numbers for a rating prompt.
 */
package pl.welveza.mlotto.main;

public class Constants {
	
	public static final String ADVERT_FILE_NAME_BASE = "http://m.draws.example/wygrane/wygrane/reklamy/szablon_normalny.gif";
	
	public static final String UPDATE_ALL = 	 "http://service.results.example/lotto_forwarder_v7.php?nall=1";
	public static final String UPDATE_WINS_ALL = "http://service.results.example/mapi_v7/static/wygrane";
	
	/**
	 * The archive address asks for all games in one request through game=All, unlike the per-game
	 * result addresses below.
	 */
	public static final String ARCHIVE_ALL_GAMES = "http://service.results.example/mapi_v7/index.php?json=getArchive&game=All";

	public static final String UPDATE_KUMULACJA_EURO_JACKPOT = "http://app0.draws.example/losowania/pula.txt";
	
	/**
	 * The per-game result addresses share one endpoint and differ only in the value of the game
	 * parameter.
	 */
	public static final String UPDATE_RESULT_LOTTO = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Lotto";
	public static final String UPDATE_RESULT_MINILOTTO = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Mini";
	public static final String UPDATE_RESULT_KASKADA = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Kaskada";
	public static final String UPDATE_RESULT_EKSTRA_PENSJA = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Ekstrapensja";
	public static final String UPDATE_RESULT_EURO_JACKPOT = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Eurojackpot";
	public static final String UPDATE_RESULT_SUPER_SZANSA = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Superszansa";
	public static final String UPDATE_RESULT_MULTI = "http://service.results.example/mapi_v7/index.php?json=getGames&game=Multi";

	/**
	 * The jackpot-pool addresses point to .txt files on a different host from the JSON query
	 * endpoint used for results and the archive.
	 */
	public static final String UPDATE_KUMULACJA_LOTTO = "http://app0.draws.example/losowania/kumulacja.txt";
	public static final String UPDATE_KUMULACJA_MULTI = "http://app0.draws.example/losowania/bonusMM.txt";
	
	/**
	 * No unit is stated for the delay next to this start-count threshold.
	 */
	public static final int RATE_PROMPT_AFTER_STARTS = 6;
	public static final long RATE_MESSAGE_DELAY = 1500;


}
