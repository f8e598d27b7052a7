/*
 * Provides the thread switch used with Observable.compose. Subscription and upstream work run on
 * the IO scheduler, and items, errors and completion arrive on the Android main thread.
 */
package com.pritarel.alphaeggprinter.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformers {

    /** Runs the request on the IO threads and reports on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
