/*
 * Downloads one image through FileDownloader with the given cache controller and mode, decodes it
 * with BitmapFactory and shows it. doInBackground fills bmp and bitmapBytes, and onPostExecute
 * then reads them to hide viewToHide, fill destinationView and report to the listener. cancel sets
 * a flag that both check and also stops the running download.
 */
package pl.evtario.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;

/**
 * Zadanie pobierające obrazek z sieci (z użyciem cache'a) i wstawiające go do ImageView.
 */
public class ImagesLoaderTask extends QueueableTask<Void, Void> {
	private FileDownloader fileDownloader;
	private String imageUrl; // adres obrazka
	private String imageName; // nazwa pliku obrazka
	private ImageView destinationView; // widok, do którego trafi obrazek
	private View viewToHide; // widok ukrywany po załadowaniu obrazka
	private CacheControler cacheControler; // kontroler cache'a
	private FileDownloader.CacheMode cacheMode; // tryb zapisu
	private boolean forceRefresh; // pobranie z pominięciem cache'a
	private boolean canceled; // czy operacja została anulowana
	private Bitmap bmp; // załadowana bitmapa
	private byte[] bitmapBytes; // surowe dane obrazka

	public ImagesLoaderTask(String imageUrl, CacheControler cacheControler, FileDownloader.CacheMode cacheMode, boolean forceRefresh, TaskListener taskListener) {
		// Without views the task only loads; the listener reads the result through getBitmap or
		// getBytes.
		this(imageUrl, null, null, cacheControler, cacheMode, forceRefresh, taskListener);
	}

	public ImagesLoaderTask(String imageUrl, ImageView destinationView, View viewToHide, CacheControler cacheControler, FileDownloader.CacheMode cacheMode, boolean forceRefresh, TaskListener taskListener) {
		this.imageUrl = imageUrl;
		// imageName doubles as the cache filename given to FileDownloader.
		this.imageName = UrlLib.getFilePathFromUrl(imageUrl);
		this.destinationView = destinationView;
		this.viewToHide = viewToHide;
		this.cacheControler = cacheControler;
		this.cacheMode = cacheMode;
		this.forceRefresh = forceRefresh;
		this.taskListener = taskListener;
	}

	private ImagesLoaderTask(String imageUrl, Hashtable<String, Pair<Bitmap, Integer>> cache, CacheControler cacheControler, FileDownloader.CacheMode cacheMode, boolean forceRefresh, TaskListener taskListener) {
		Debug.debug("ILT: New task: " + imageUrl);
		this.imageUrl = imageUrl;
		this.imageName = UrlLib.getFilePathFromUrl(imageUrl);
		this.cacheControler = cacheControler;
		this.cacheMode = cacheMode;
		this.forceRefresh = forceRefresh;
		this.taskListener = taskListener;

		// On a forced refresh the entry keyed by imageName is removed from the given table; this
		// constructor leaves both views null.
		if (forceRefresh) {
			cache.remove(imageName);
		}
	}

	@Override
	protected void onPreExecute() {
		Debug.debug("ILT: On pre execute: " + imageUrl);

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Debug.debug("ILT: Starting loading: " + imageUrl);

		// A new downloader for each run, kept in a field so cancel can reach it.
		fileDownloader = new FileDownloader(imageUrl, imageName, cacheControler, cacheMode);
		fileDownloader.setForceRefresh(forceRefresh);
		byte[] brr = fileDownloader.download();

		if (brr != null && brr.length > 0) { // czy cokolwiek pobrano
			// If cancelled before the bytes arrive, nothing is decoded and bmp stays null.
			if (!canceled) {
				bitmapBytes = brr;
				// decodeByteArray returns null for data it can't decode; bitmapBytes is kept
				// either way.
				bmp = BitmapFactory.decodeByteArray(brr, 0, brr.length);

				if (bmp != null) {
					Debug.debug("ILT: Bitmap loaded: " + bmp.getWidth() + "x" + bmp.getHeight() + " - " + brr.length + " - " + imageUrl);
				} else {
					Debug.debug("ILT: Error while crating bitmap. " + imageUrl);
				}
			}
		} else {
			Debug.debug("ILT: Error while loading bitmap. " + imageUrl);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The cancelled path reports RESULT_CANCELED and leaves both views untouched.
		if (canceled) {
			taskListener.onTaskFinished(this, TaskListener.TaskResult.RESULT_CANCELED);
			return;
		}

		// A failed download or decode leaves the views unchanged but still reports
		// RESULT_COMPLETED.
		if (bmp != null) {
			if (viewToHide != null) {
				viewToHide.setVisibility(View.GONE);
			}
			if (destinationView != null) {
				destinationView.setImageBitmap(bmp); 
				destinationView.setVisibility(View.VISIBLE);
			}
		}

		if (taskListener != null) {
			taskListener.onTaskFinished(this, TaskListener.TaskResult.RESULT_COMPLETED);
		}
	}

	@Override
	public void cancel() {
		canceled = true;

		// Null when cancel comes before doInBackground created it; the flag then keeps the
		// downloaded bytes from being decoded.
		if (fileDownloader != null) {
			fileDownloader.cancel();
		}

		super.cancel();
	}

	public ImageView getDestinationView() {
		return destinationView;
	}

	public byte[] getBytes() {
		return bitmapBytes;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}
}
