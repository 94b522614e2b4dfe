package com.xy.common.xysdk.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Subscribes observables off the main thread and delivers their results on it.
 */
public class RxLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A scheduler over the main looper: each emission is posted to MAIN, in the order it was
     * posted.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    /**
     * The request runs on the io scheduler; the subscriber hears of it on the main thread, since
     * it updates views.
     */
    public static <T> Subscription asyncNetworkSubscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        // Unsubscribing the returned Subscription drops an answer that has not arrived yet.
        return observable.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD).subscribe(subscriber);
    }
}
