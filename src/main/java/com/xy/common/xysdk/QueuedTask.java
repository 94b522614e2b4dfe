package com.xy.common.xysdk;

/**
 * A task TaskScheduler runs one at a time: prepare gives the instance to queue (or null to drop
 * it), start and finish bracket its duration in ms, and a higher priority cuts the one running.
 */
interface QueuedTask {
    QueuedTask prepare();

    int getPriority();

    /**
     * In milliseconds: the time from start to finish.
     */
    long getDuration();

    void start();

    void finish();
}
