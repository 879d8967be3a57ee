/*
 * Keeps a few settings in the private SETTINGS preferences. The last advert download timestamp and
 * a starts counter are loaded once, in the constructor, and save() writes both back together. The
 * requested archive date is held only in memory. setStartsCounter saves immediately. The timestamp
 * setter does not save, so a new timestamp is persisted only by the next save().
 */
package pl.welveza.mlotto.main;

import android.content.Context;
import android.content.SharedPreferences;

import pl.evtario.lib.CalendarFields;

public class Settings {

    private final static String TAG_SETTINGS = "SETTINGS";

    private final LottoApp theApplication;

    private long lastAdverDownloadTimestamp;

    /**
     * Volatile, and never written to preferences, so it is lost when the process ends; the splash
     * screen resets it to null each time it is created.
     */
    private volatile CalendarFields temporaryRequestedArchiveDate;

    private int startsCounter;

    public Settings(LottoApp lottoApp) {
        theApplication = lottoApp;
        initialize();
    }

    public void initialize() {
        SharedPreferences preferences = theApplication.getSharedPreferences(TAG_SETTINGS, Context.MODE_PRIVATE);
        // Missing keys default to 0, so on a first run both the counter and the advert timestamp
        // start at 0.
        if (preferences != null) {
            lastAdverDownloadTimestamp = preferences.getLong("lastAdverDownloadTimestamp", 0);
            // The key is spelled lauchCounter here and in save(), and both must match; changing
            // only one would make the stored count read back as 0.
            startsCounter = preferences.getInt("lauchCounter", 0);
        }
    }

    public void save() {
        SharedPreferences settings = theApplication.getSharedPreferences(TAG_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastAdverDownloadTimestamp", lastAdverDownloadTimestamp);
        editor.putInt("lauchCounter", startsCounter);
        // apply() writes in the background, so this returns before the values reach disk.
        editor.apply();
    }
    
    public void setTemporaryRequestedArchiveDate(CalendarFields temporaryRequestedArchiveDate) {
        this.temporaryRequestedArchiveDate = temporaryRequestedArchiveDate;
    }
    
    public CalendarFields getTemporaryRequestedArchiveDate() {
        return temporaryRequestedArchiveDate;
    }

    public void setLastAdverDownloadTimestamp(long lastAdverDownloadTimestamp) {
        this.lastAdverDownloadTimestamp = lastAdverDownloadTimestamp;
    }

    public long getLastAdverDownloadTimestamp() {
        return lastAdverDownloadTimestamp;
    }



    public int getStartsCounter() {
        return startsCounter;
    }

    public void setStartsCounter(int startsCounter) {
        // Because save() writes both fields, this call also persists any advert timestamp set
        // since the last save.
        this.startsCounter = startsCounter;
        save();
    }

}
