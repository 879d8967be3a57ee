/*
 * Fetches every update in one request and hands each section to the matching Content parser in the
 * background. The response is split into sections, and only a section's position decides its
 * parser: main page data, results, wins, then the jackpot figures for three games. A failing
 * section is logged and counted in updatesFailed without stopping the rest; only a failed download
 * or split ends the task with RESULT_FAILED. onPostExecute then reports the result, or
 * RESULT_CANCELED when cancelled, to the listener given to the constructor.
 */
package pl.welveza.mlotto.tasks;

import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TaskListener.TaskResult;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;

public class AllUpdatesTask extends QueueableTask<Void, TaskResult> {

    private int updatesCount;
	private int updatesFailed;
	private Content content;

    public AllUpdatesTask(final LottoApp app, final TaskListener taskListener) {
		this.content = app.getContent();
		this.taskListener = taskListener;
    }

    @Override
    protected TaskResult doInBackground(final Void... arg0) {
    	System.out.println("Starting all updates task.");
    	final FileDownloader fd = new FileDownloader("http://api.drawservice.example/lotto_forwarder_v7.php?nall=1");
        try {
            final String wholeContent = fd.downloadString();
            // CRLF is turned into LF first so that the separator, which must sit on a line of its
            // own, matches with either line ending; for example, a reply with three sections gives
            // updatesCount 3, and only cases 0 to 2 run.
            final String [] data = wholeContent.replaceAll("\r\n", "\n").split("\n-----SEPARATOR-----\n");
            // Counts every section, including any past index 5 that no case handles.
            updatesCount = data.length;
            for (int i=0;i<data.length;i++) {
            	final String c = data[i];
            	switch (i) {
            	case 0:
					try {
						content.parseMainPageData(c);
					// Flagged only after parsing succeeds, since a throw skips this line.
					content.setMainScreenUpdated(true);
					} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
                case 1:
            		try {
            			content.parseResultsJSON(c);
            		} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
            	case 2:
					try {
						content.parseWins(c);
					} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
            	case 3:
					try {
						content.parseKumulacja(LottoApp.GAME_LOTTO, c);
					} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
            	case 4:
					try {
						content.parseKumulacja(LottoApp.GAME_MULTI_MULTI, c);
					} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
            	case 5:
					try {
						content.parseKumulacja(LottoApp.GAME_EURO_JACKPOT, c);
					} catch (final Throwable t) {
						t.printStackTrace();
						updatesFailed++;
					}
            		break;
            	}
            }
        } catch (final Throwable t) {
            return TaskResult.RESULT_FAILED;
        }
        return TaskResult.RESULT_COMPLETED;
    }

    @Override
    protected void onPostExecute(final TaskResult result) {
            if (!cancelled)
            	taskListener.onTaskFinished(this, result);
            else
            	taskListener.onTaskFinished(this, TaskResult.RESULT_CANCELED);
    }

	public int getUpdatesCount() {
		return updatesCount;
	}

	public int getUpdatesFailed() {
		return updatesFailed;
	}
}
