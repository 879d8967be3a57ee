/*
 * Downloads one game's results, or the wins list, and passes the text to Content's parsers in the
 * background. The constructor picks the URLs from modeId and gameId. doInBackground downloads and
 * parses each one, counting attempts in updatesCount and errors in failedCount, which the getters
 * expose after the run. The result is RESULT_FAILED if any step failed, RESULT_DATA_NOT_CHANGED
 * for a refresh where no parser reported a change, and RESULT_COMPLETED otherwise; onPostExecute
 * reports RESULT_CANCELED instead when the task was cancelled.
 */
package pl.welveza.mlotto.tasks;

import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TaskListener.TaskResult;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;

public class DataUpdateTask extends QueueableTask<Void, TaskResult> {

    private String dataUrl;
    private int modeId;
    private int gameId;
    /**
     * Set for only three games; it stays null for the other games and for wins mode, and then the
     * second download is skipped.
     */
    private String kumulacjaUrl;
    private Content content;
    private int failedCount;
    private int updatesCount;
    private boolean isRefresh;
 
    public DataUpdateTask(final Content content, final int modeId, final int gameId, final TaskListener taskListener, boolean isRefresh) {
    		this.modeId = modeId;
    		this.gameId = gameId;
    		this.content = content;
    		this.taskListener = taskListener;
    		this.isRefresh = isRefresh;

			// A game or mode matched by neither branch leaves dataUrl null.
			if (modeId == LottoApp.MODE_RESULTS) {
    			switch (gameId) {
    			case LottoApp.GAME_LOTTO:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Lotto";
    				kumulacjaUrl = "http://app0.drawresults.example/losowania/kumulacja.txt";
    				break;
    			case LottoApp.GAME_KASKADA:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Kaskada";
    				break;
    			case LottoApp.GAME_MULTI_MULTI:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Multi";
    				kumulacjaUrl = "http://app0.drawresults.example/losowania/bonusMM.txt";
    				break;
    			case LottoApp.GAME_EKSTRA_PENSJA:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Ekstrapensja";
    				break;
    			case LottoApp.GAME_MINI_LOTTO:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Mini";
    				break;
    			case LottoApp.GAME_SUPER_SZANSA:
    				dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Superszansa";
    				break;
    			case LottoApp.GAME_EURO_JACKPOT:
					dataUrl = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Eurojackpot";
    				kumulacjaUrl = "http://app0.drawresults.example/losowania/pula.txt";
    				break;
    			}
    		} else if (modeId == LottoApp.MODE_WINS) {
    			dataUrl = "http://api.drawservice.example/mapi_v7/static/wygrane";
    		}
    }
   
    public int getModeId() {
		return modeId;
	}

	public int getGameId() {
		return gameId;
	}

	@Override
    protected TaskResult doInBackground(final Void... arg0) {
    	System.out.println("Starting task: " + modeId + " " + gameId);
       	FileDownloader fd;
       	// A local, so it starts at zero on each run, unlike the two counters kept in fields.
       	int changedCount = 0;
        try {
            switch (modeId) {
            case LottoApp.MODE_RESULTS:
            	try {
            		updatesCount++;
            		fd = new FileDownloader(dataUrl);
            		// A false return from the parser is what counts as a change here.
            		if (!content.parseResultsJSON(gameId, fd.downloadString()))
            			changedCount++;
            	} catch (final Throwable t) {
                	failedCount++;
            		t.printStackTrace();
            	}
        		// download ankieta czyli domyślna suma do wygrania
            	if (kumulacjaUrl != null) {
            		// A failure in the first download does not stop this one; each error adds to
            		// failedCount separately.
            		try {
                   		updatesCount++;
		        		fd = new FileDownloader(kumulacjaUrl);
		            	if (!content.parseKumulacja(gameId, fd.downloadString().replaceAll("\r\n", "\n")))
		        			changedCount++;
                	} catch (final Throwable t) {
                    	failedCount++;
                		t.printStackTrace();
                	}
            	}
            	break;
            case LottoApp.MODE_WINS:
            	try {
               		updatesCount++;
                	fd = new FileDownloader(dataUrl);
	            	if (!content.parseWins(fd.downloadString().replaceAll("\r\n", "\n")))
	        			changedCount++;
            	} catch (final Throwable t) {
                	failedCount++;
            		t.printStackTrace();
            	}
        	}
            // Failure takes priority over the unchanged check. For example, a refresh where both
            // parsers return true leaves changedCount at 0 and gives RESULT_DATA_NOT_CHANGED, and
            // if either returns false the result is RESULT_COMPLETED; with one failed download it
            // is RESULT_FAILED in both cases.
            if (failedCount != 0)
            	return TaskResult.RESULT_FAILED;
            if ((isRefresh) && (changedCount == 0))
            	return TaskResult.RESULT_DATA_NOT_CHANGED;
            return TaskResult.RESULT_COMPLETED;
        } catch (final Throwable t) {
            return TaskResult.RESULT_FAILED;
        }
    }

    @Override
    protected void onPostExecute(final TaskResult result) {
            if (!cancelled)
            	taskListener.onTaskFinished(this, result);
            else
            	taskListener.onTaskFinished(this, TaskResult.RESULT_CANCELED);
    }

	public int getFailedCount() {
		return failedCount;
	}

	public int getUpdatesCount() {
		return updatesCount;
	}
}
