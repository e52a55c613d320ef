/*
 * Runs two ApkQuery lookups off the main thread. One returns apps as a caller-chosen AppMetaData
 * subtype, and the other returns InstallBean entries for a string pattern. Both deliver their
 * result on the main thread, and they pass null to the consumer when the query throws.
 */
package com.zenrivio.anytrans.cmodel.apk;

import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.viewmodel.manager.InstallBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.AppMetaData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class CApkTModel<T> {

    //1.查询总的;
    public <T extends AppMetaData> void list(Class<T> type, IConsumer<List<T>> consumer) {
        BaseOberver<List<T>> observer = new BaseOberver<List<T>>() {
            @Override
            public void onNext(List<T> appMetaData) {
                if (consumer != null) {
                    consumer.accept(appMetaData);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (consumer!=null){
                    consumer.accept(null);
                }

            }
        };
        // The exception is rethrown inside Observable.create, which turns it into onError; the
        // observer then hands null to the consumer.
        Observable.create((ObservableEmitter<List<T>> emitter)-> {
            try {
                emitter.onNext(new ApkQuery().list(type));
            }catch (Exception e){
                throw new Exception("rx ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);


    }

    //2.按字符串查询
    public void list(String pattern, IConsumer<List<InstallBean>> consumer) {
        BaseOberver<List<InstallBean>> observer = new BaseOberver<List<InstallBean>>() {
            @Override
            public void onNext(List<InstallBean> appMetaData) {
                if (consumer != null) {
                    consumer.accept(appMetaData);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (consumer!=null){
                    consumer.accept(null);
                }

            }
        };
        Observable.create((ObservableEmitter<List<InstallBean>> emitter)-> {
            try {
                emitter.onNext(new ApkQuery().list(pattern));
            }catch (Exception e){
                throw new Exception("rx ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);


    }
}
