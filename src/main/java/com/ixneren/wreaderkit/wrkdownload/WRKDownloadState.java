/*
 * Download states, each with a fixed integer that is stored in the database; WRKDownloadMgr
 * compares these integers, for example treating anything below FINISHED as unfinished.
 */
package com.ixneren.wreaderkit.wrkdownload;

/**
 * 下载状态
 */
public enum WRKDownloadState {
    WAITING(0),
    DOWNLOADING(1),
    FINISHED(2),
    STOPPED(3),
    ERROR(4),
    NOTDOWNLOAD(5);

    private final int value;

    private WRKDownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the enum's built-in valueOf(String) to map a stored integer back to a state;
     * values outside 0 to 5, such as 7, fall back to NOTDOWNLOAD.
     */
    public static WRKDownloadState valueOf(int value) {
        WRKDownloadState state;
        switch (value) {
            case 0:
                state = WAITING;
                break;
            case 1:
                state = DOWNLOADING;
                break;
            case 2:
                state =  FINISHED;
                break;
            case 3:
                state =  STOPPED;
                break;
            case 4:
                state =  ERROR;
                break;
            case 5:
                state =  NOTDOWNLOAD;
                break;
            default:
                state =  NOTDOWNLOAD;
                break;
        }

        return state;
    }
}
