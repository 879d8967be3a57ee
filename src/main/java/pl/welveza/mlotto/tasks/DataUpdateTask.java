package pl.welveza.mlotto.tasks;

import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TaskListener.TaskResult;
import pl.welveza.mlotto.main.Content;

public class DataUpdateTask extends QueueableTask<Void, TaskResult> {

    private String ic1Url;
    private int modeId;
    private int gameId;
    private String ic2Url;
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

			if (modeId == 0) {
    			switch (gameId) {
    			case 0:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Lotto";
    				ic2Url = "http://app0.drawresults.example/losowania/kumulacja.txt";
    				break;
    			case 1:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Kaskada";
    				break;
    			case 2:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Multi";
    				ic2Url = "http://app0.drawresults.example/losowania/bonusMM.txt";
    				break;
    			case 3:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Ekstrapensja";
    				break;
    			case 4:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Mini";
    				break;
    			case 6:
    				ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Superszansa";
    				break;
    			case 7:
					ic1Url = "http://api.drawservice.example/mapi_v7/index.php?json=getGames&game=Eurojackpot";
    				ic2Url = "http://app0.drawresults.example/losowania/pula.txt";
    				break;
    			}
    		} else if (modeId == 1) {
    			ic1Url = "http://api.drawservice.example/mapi_v7/static/wygrane";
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
       	int ankNotChanged = 0;
        try {
            switch (modeId) {
            case 0:
            	try {
            		updatesCount++;
            		fd = new FileDownloader(ic1Url);
            		if (!content.parseResultsJSON(gameId, fd.downloadString()))
            			ankNotChanged++;
            	} catch (final Throwable t) {
                	failedCount++;
            		t.printStackTrace();
            	}
        		// download ankieta czyli domyślna suma do wygrania
            	if (ic2Url != null) {
            		try {
                   		updatesCount++;
		        		fd = new FileDownloader(ic2Url);
		            	if (!content.parseKumulacja(gameId, fd.downloadString().replaceAll("\r\n", "\n")))
		        			ankNotChanged++;
                	} catch (final Throwable t) {
                    	failedCount++;
                		t.printStackTrace();
                	}
            	}
            	break;
            case 1:
            	try {
               		updatesCount++;
                	fd = new FileDownloader(ic1Url);
	            	if (!content.parseWins(fd.downloadString().replaceAll("\r\n", "\n")))
	        			ankNotChanged++;
            	} catch (final Throwable t) {
                	failedCount++;
            		t.printStackTrace();
            	}
        	}
            if (failedCount != 0)
            	return TaskResult.RESULT_FAILED;
            if ((isRefresh) && (ankNotChanged == 0))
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
