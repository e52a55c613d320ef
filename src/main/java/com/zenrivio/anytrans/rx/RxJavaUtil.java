package com.zenrivio.anytrans.rx;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.lambdainterfacelib.IFunction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs work on the io scheduler and hands its result to a consumer on the main thread.
 * Null results are delivered as null. An exception in the work is logged and the consumer is
 * not called. The type argument only documents the caller's use; each call infers its own types.
 */
public class RxJavaUtil<T> {

    private static final String TAG = RxJavaUtil.class.getName();

    /**
     * Runs action with input in the background; nothing is delivered back.
     */
    public <I> void syncRun(I input, IConsumer<I> action) {
        Completable.fromAction(() -> action.accept(input))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> LogMessagerUtil.logERROR(TAG, "syncRun ex:" + e.getMessage()));
    }

    /**
     * Applies function to input in the background and passes its result to consumer on the main
     * thread.
     */
    public <I, R> void syncRun(I input, IFunction<I, R> function, IConsumer<R> consumer) {
        Observable.fromCallable(() -> new Result<R>(function.apply(input)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (consumer != null) {
                        consumer.accept(result.value);
                    }
                }, e -> LogMessagerUtil.logERROR(TAG, "syncRun ex:" + e.getMessage()));
    }

    /**
     * Runs function in the background with input and an emitter; every value given to the emitter,
     * also later from other threads, is passed to consumer on the main thread.
     */
    public <I, R> void syncRun(I input, IConsumerSecond<I, IConsumer<R>> function, IConsumer<R> consumer) {
        Observable.<Result<R>>create(emitter -> {
            ObservableEmitter<Result<R>> serialized = emitter.serialize();
            IConsumer<R> rxConsumer = value -> serialized.onNext(new Result<R>(value));
            function.accept(input, rxConsumer);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (consumer != null) {
                        consumer.accept(result.value);
                    }
                }, e -> LogMessagerUtil.logERROR(TAG, "syncRun ex:" + e.getMessage()));
    }

    private static final class Result<R> {
        private final R value;

        private Result(R value) {
            this.value = value;
        }
    }
}
