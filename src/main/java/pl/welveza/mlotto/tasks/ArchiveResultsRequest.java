/*
 * Loads the archive of all games for one day into Content, preferring a per-session cached copy
 * over a download. The constructor formats the date as year-month-day with a two-digit month and
 * day; this string keys the cache and is sent as the date parameter. doInBackground tries the
 * cache first, then downloads, parses and caches. Content's archive-loaded flag is set on every
 * outcome, and on a failed download the failed flag is set as well.
 */
package pl.welveza.mlotto.tasks;

import java.nio.charset.StandardCharsets;

import pl.evtario.lib.CacheControler;
import pl.evtario.lib.CalendarFields;
import pl.evtario.lib.Debug;
import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.FileDownloader.CacheMode;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.StrLib;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TaskListener.TaskResult;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;

public class ArchiveResultsRequest extends QueueableTask<Void, TaskResult> {
	
	public static final String ARCHIVE_CACHE_TAG = "ARCHIVE_";
	
    private Content 		content;
    private String 			dateStr;
    private boolean			isTodayDate;
	private CacheControler 	cacheControler;
	

	public ArchiveResultsRequest(final LottoApp app, final CalendarFields date, final Content content, final boolean isTodayDate, final TaskListener taskListener) {
		// Month 3 and day 5 become "03" and "05".
		dateStr = date.year + "-" + StrLib.addLeadingZero(date.month, 2) + "-" + StrLib.addLeadingZero(date.dayOfMonth, 2);
		this.content = content;
		this.cacheControler = app.getCacheControler();
		this.isTodayDate = isTodayDate; 
		this.taskListener = taskListener;
	}


	@Override
    protected TaskResult doInBackground(final Void... params) {
		try {
			final byte[] cache = cacheControler.loadFileFromCache(ARCHIVE_CACHE_TAG + dateStr, CacheMode.MODE_CACHE_PER_SESSION);
			// A cached copy that fails to parse throws into the catch below and falls through to a
			// fresh download, just like a cache miss.
			if (cache != null) {
				content.parseArchive(new String(cache, StandardCharsets.UTF_8), isTodayDate);
				content.setArchiveLoaded(true);
				return TaskResult.RESULT_COMPLETED;
			}
		} catch (Throwable t) {
			Debug.info("Couldn't load archive data from cache for " + dateStr);
		}
		// For today the date parameter is left out of the request.
		final FileDownloader fd = new FileDownloader("http://api.drawservice.example/mapi_v7/index.php?json=getArchive&game=All" + (isTodayDate ?  "" : "&data=" + dateStr));
		try {
			Debug.debug("WSDL Success");
			final byte[] data = fd.download();
			content.parseArchive(new String(data, StandardCharsets.UTF_8), isTodayDate);
			// Cached only after parsing, so if parsing throws the data is not stored; an exception
			// from the caching call itself also makes the task fail.
			cacheControler.cacheFile(ARCHIVE_CACHE_TAG + dateStr, data, CacheMode.MODE_CACHE_PER_SESSION);
			
		} catch (Exception e) {
			Debug.debug("Some problem witch caching data for archive " + dateStr);
            e.printStackTrace();
			content.setArchiveLoaded(true);
			content.setArchiveLoadingFailed(true);
			return TaskResult.RESULT_FAILED;
		}
		content.setArchiveLoaded(true);
		return TaskResult.RESULT_COMPLETED;
	}

	@Override
    protected void onPostExecute(final TaskResult result) {
            if (!cancelled)
            	taskListener.onTaskFinished(this, result);
            else
            	taskListener.onTaskFinished(this, TaskResult.RESULT_CANCELED);
    }
}
