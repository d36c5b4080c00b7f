/*
 * Holds a countdown start time in milliseconds and a last count. The VIP page stores it as JSON
 * through Gson under one preference key and reads it back on later visits.
 */
package com.garbevia.obvino.bean;

public final class LocalBean{
    private long timeStart;
    private int lastCount;

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public final int getLastCount() {
        return lastCount;
    }

    public final void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public LocalBean(long timeStart, int lastCount) {
        this.timeStart = timeStart;
        this.lastCount = lastCount;
    }
}
