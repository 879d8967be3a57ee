/*
 * Shows a home screen with up to six win-summary boxes and an advert image, filled from the shared
 * content store. onCreateView finds the boxes and the advert view, marks the view initialized and
 * calls refreshScreen, which fills the boxes and then calls refreshAdvert. The advert comes from
 * memory, from the file cache or from a background ImagesLoaderTask. notifyTaskFinished receives
 * that task's result, and it also re-runs refreshAdvert when an AllUpdatesTask finishes.
 * advertLoadingTask is shared between refreshAdvert and notifyTaskFinished: while it is set no
 * second download starts, and it is cleared when that task reports back.
 */
package pl.welveza.mlotto.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pl.evtario.lib.Debug;
import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.ImagesLoaderTask;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.UrlLib;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.tasks.AllUpdatesTask;

public class MainScreen extends AbstractScreen {

    public static MainScreen newInstance() {
        return new MainScreen();
    }

    /**
     * One day in milliseconds (86,400,000), which fits in an int; refreshAdvert adds it to the
     * stored last-download timestamp to decide whether the advert has expired.
     */
    private static final int ADVERT_EXPIRE_TIME = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Row i of the main page data goes to the box at index i here, so the order is not numeric:
     * row 1 fills win_summary_4 and row 2 fills win_summary_2.
     */
    private static final int[] SUMMARY_BOXES_IDS = new int[] { R.id.win_summary_1, R.id.win_summary_4, R.id.win_summary_2, R.id.win_summary_5, R.id.win_summary_3, R.id.win_summary_6 };
    private ImageView advertImage;

    /**
     * Non-null only while an advert download is in flight; refreshAdvert returns early while it is
     * set, and notifyTaskFinished clears it.
     */
    private ImagesLoaderTask advertLoadingTask;
    private View[] winBoxes;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        initGlobalFields(inflater.getContext());
        final View root = inflater.inflate(R.layout.screen_main, container, false);

        // The boxes are looked up once here so that refreshScreen can reuse them on every refresh.
        winBoxes = new View[SUMMARY_BOXES_IDS.length];
        for (int i = 0; i < SUMMARY_BOXES_IDS.length; i++) {
            winBoxes[i] = root.findViewById(SUMMARY_BOXES_IDS[i]);
        }

        advertImage = root.findViewById(R.id.screen_main_advert_image);
        // Set before refreshScreen so that its guard lets the first fill through; until then
        // refreshScreen and notifyTaskFinished do nothing.
        viewInitialized = true;
        refreshScreen();
        return root;
    }

    @Override
    public void refreshScreen() {
        if (!viewInitialized) {
            return;
        }
        // Each row holds an image URL, a date, a price and a city at indexes 0 to 3.
        final String[][] mainPageData = theContent.getLastMainPageData();
        final Picasso picasso = Picasso.get();
        picasso.setLoggingEnabled(true);

        for (int i=0;i<winBoxes.length;i++) {
            // Boxes beyond the available rows are hidden but keep their space; with four rows,
            // boxes 4 and 5 become invisible. Rows beyond the sixth are never shown.
            if (i >= mainPageData.length) {
                winBoxes[i].setVisibility(View.INVISIBLE);
                continue;
            }
            final View box = winBoxes[i];
            // Set visible again because an earlier refresh with fewer rows may have hidden this
            // box.
            box.setVisibility(View.VISIBLE);
            final String imgUrl = mainPageData[i][0];
            ImageView resultImage = box.findViewById(R.id.win_summary_image);
            // Picasso loads the image asynchronously, showing the empty placeholder until it
            // arrives and scaling it to the icon size dimension.
            picasso.load(imgUrl)
                    .placeholder(R.drawable.ww_empty)
                    .resizeDimen(R.dimen.main_page_icon_size, R.dimen.main_page_icon_size)
                    .into(resultImage);
            TextView date = box.findViewById(R.id.win_summary_date);
            date.setText(mainPageData[i][1]);
            String price = mainPageData[i][2];
            TextView priceTextView = box.findViewById(R.id.win_summary_price);
            priceTextView.setText(price);
            TextView city = box.findViewById(R.id.win_summary_city);
            city.setText(mainPageData[i][3]);
        }

        refreshAdvert();

    }

    /**
     * Chooses where the advert comes from. A bitmap in memory is used while less than a day has
     * passed since the last forced download. Otherwise, when advert parameters exist, the image
     * named by data[0] is decoded from the file cache, with the template drawable as the fallback,
     * and a forced download starts once the day has expired. With no parameters only the template
     * is shown.
     */
    private synchronized void refreshAdvert() {
        // blockada na równoległe zadania
        if (advertLoadingTask != null) return;
        // Jeśli mamy wczytaną i nie jest przeterminowana
        if ((theContent.getAdvertBitmap() != null) && (System.currentTimeMillis() <= theSettings.getLastAdverDownloadTimestamp() + ADVERT_EXPIRE_TIME)) {
            Debug.debug("Setting advert image from memory.");
            setAdvertBitmap(theContent.getAdvertBitmap());
        } else {
            // Jeśli wczytane parametry reklamy
            final String[] data = theContent.getAdvertParameters();
            if (data != null) {
                try {
                    // A missing cache file leaves a null array, which makes the next line throw
                    // and so lands in the template fallback.
                    final byte[] cachedAdvert = theApplication.getCacheControler().loadFileFromCache(UrlLib.getFilePathFromUrl(data[0]), FileDownloader.CacheMode.MODE_CACHE);
                    Bitmap advertBitmap = BitmapFactory.decodeByteArray(cachedAdvert, 0, cachedAdvert.length);
                    setAdvertBitmap(advertBitmap);
                    theContent.setAdvertBitmap(advertBitmap);
                } catch (final Throwable t) {
                    setAdvertBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.szablon_reklamy)).getBitmap());
                }
                // Checked apart from the branch above because this branch is also reached when the
                // memory bitmap is merely null while still fresh; in that case only the cache is
                // used and no download starts.
                final long lastAdvertDownload = theSettings.getLastAdverDownloadTimestamp();
                if (System.currentTimeMillis() > lastAdvertDownload + ADVERT_EXPIRE_TIME) {
                    boolean forceRefresh = true;
                    Debug.debug("Starting loading advert image. " + forceRefresh);
                    // forceRefresh is always true here, so a completed download always updates the
                    // stored timestamp in notifyTaskFinished.
                    advertLoadingTask = new ImagesLoaderTask(data[0], theApplication.getCacheControler(), FileDownloader.CacheMode.MODE_CACHE, forceRefresh, theActivity);
                    advertLoadingTask.execute();
                }
            } else {
                setAdvertBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.szablon_reklamy)).getBitmap());
            }
        }
    }

    @Override
    public void notifyTaskFinished(final QueueableTask<?, ?> task, final TaskListener.TaskResult result, final boolean isCurrentScreen) {
        try {
            if (!viewInitialized) {
                return;
            }
            // An all-updates run is handled before the task comparison below, by re-running the
            // advert selection.
            if (task instanceof AllUpdatesTask) {
                refreshAdvert();
                return;
            }

            // Nie będziemy reagować na zadania inne niż ładowanie reklamy
            if (task != advertLoadingTask) {
                return;
            }

            // On failure nothing is shown or stored and the timestamp is left unchanged, so the
            // advert stays expired and the next refreshAdvert call starts the download again.
            if (result != TaskListener.TaskResult.RESULT_COMPLETED) {
                Debug.debug("Advert image FAILED.");
                return;
            }
            Debug.debug("Advert image loaded and refreshed.");
            final ImagesLoaderTask imagesTask = (ImagesLoaderTask) task;
            final Bitmap advert = imagesTask.getBitmap();
            theContent.setAdvertBitmap(advert);
            setAdvertBitmap(advert);
            // Zapisanie parametru czasu pobrania reklamy tylko jeśli pobrano wymuszoną reklamę
            if (imagesTask.isForceRefresh()) {
                theSettings.setLastAdverDownloadTimestamp(System.currentTimeMillis());
            }
        } finally {
            // Runs even for the early returns above, including when the view is not initialized,
            // so a finished download never blocks later ones.
            if (task == advertLoadingTask) {
                advertLoadingTask = null;
            }
        }
    }

    private void setAdvertBitmap(final Bitmap bmp) {
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        // The target density is twice the screen dpi, which changes the intrinsic size that
        // BitmapDrawable derives from the bitmap's own density.
        drawable.setTargetDensity(2 * getResources().getDisplayMetrics().densityDpi);

        advertImage.setImageDrawable(drawable);
    }
}
