/*
 * Stand-in for Google Play services' LocationRequest: the settings of a location request.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0, unlike the Play services default of PRIORITY_BALANCED_POWER_ACCURACY; the
     * setters here return void and reject nothing.
     */
    private int priority;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private long maxWaitTime;
    private int numUpdates = Integer.MAX_VALUE;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
    }
}
