/*
 * Runs queued tasks one at a time on a Handler. Each task is started, then ended by a message with
 * what 2 after its duration, after which the next task starts. A newly queued task with priority
 * equal to or above the running one ends that task at once. Entries of lower priority stand behind
 * it and wait for its full duration.
 */
package com.xy.common.xysdk;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

/**
 * The no-argument Handler constructor binds to the Looper of the thread that first calls
 * getInstance, so handleMessage runs on that thread.
 */
class TaskScheduler extends Handler {

    private TaskScheduler() {
    }

    private final LinkedList<QueuedTask> taskQueue = new LinkedList<>();

    private static class SingletonHolder {
        private static final TaskScheduler INSTANCE = new TaskScheduler();
    }

    static TaskScheduler getInstance() {
        return TaskScheduler.SingletonHolder.INSTANCE;
    }

    void enqueue(final QueuedTask task) {
        if (null == task) {
            return;
        }

        // A null from prepare drops the task without queueing it.
        final QueuedTask queuedTask = task.prepare();
        if (null == queuedTask) {
            return;
        }

        offerTask(queuedTask);
    }

    private boolean hasPending() {
        return taskQueue.size() > 0;
    }

    private void offerTask(final QueuedTask queuedTask) {
        final boolean hasPending = hasPending();
        taskQueue.add(queuedTask);
        // With one task running, a new task of equal or higher priority ends it at once. Example:
        // running A has priority 1 and B arrives with priority 1, so A ends now and B starts. With
        // priority 0, B waits out A's duration.
        if (hasPending) {
            if (taskQueue.size() == 2) {
                final QueuedTask top = taskQueue.peek();
                if (queuedTask.getPriority() >= top.getPriority()) {
                    sendNow(top);
                }
            }
        } else {
            scheduleNext();
        }
    }

    private void removeTask(final QueuedTask queuedTask) {
        taskQueue.remove(queuedTask);
        queuedTask.finish();

        scheduleNext();
    }

    /**
     * Only the head is told to finish; the other queued tasks are discarded without finish or
     * start.
     */
    void cancelAll() {
        removeMessages(2);
        if (!taskQueue.isEmpty()) {
            taskQueue.peek().finish();
        }
        taskQueue.clear();
    }

    private void scheduleNext() {
        if (taskQueue.isEmpty()) {
            return;
        }

        final QueuedTask top = taskQueue.peek();
        if (null == top) {
            taskQueue.poll();
            scheduleNext();
            return;
        }

        // A head whose successor has equal or higher priority is removed without being started or
        // finished, and the check repeats on the new head.
        if (taskQueue.size() > 1) {
            final QueuedTask next = taskQueue.get(1);
            if (next.getPriority() >= top.getPriority()) {
                taskQueue.remove(top);
                scheduleNext();
            } else {
                startTask(top);
            }
        } else {
            startTask(top);
        }
    }

    private void sendDelayed(final QueuedTask queuedTask) {
        // Any earlier pending end message is removed, so at most one task end is scheduled at a
        // time.
        removeMessages(2);
        final Message message = obtainMessage(2);
        message.obj = queuedTask;
        sendMessageDelayed(message, queuedTask.getDuration());
    }

    private void sendNow(final QueuedTask queuedTask) {
        removeMessages(2);
        final Message message = obtainMessage(2);
        message.obj = queuedTask;
        sendMessage(message);
    }

    private void startTask(final QueuedTask queuedTask) {
        queuedTask.start();
        sendDelayed(queuedTask);
    }

    @Override
    public void handleMessage(final Message msg) {
        if (null == msg) {
            return;
        }

        final int what = msg.what;
        // message 2 ends the current task and moves on to the next one
        if (2 == what) {
            final QueuedTask task = (QueuedTask) msg.obj;
            removeTask(task);
        }
    }
}
