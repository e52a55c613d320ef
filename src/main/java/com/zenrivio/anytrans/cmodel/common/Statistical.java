/*
 * Computes the item count and total size for one explore category and writes them into the
 * ExploreVM. getCount runs count through RxJavaUtil.syncRun and passes the result on only when
 * both that result and the consumer are non-null. count picks a model by the category string and
 * asks it for a statistical result. "documents" is handled differently: getDocCount adds up seven
 * document kinds in parallel.
 */
package com.zenrivio.anytrans.cmodel.common;

import android.text.TextUtils;

import com.zenrivio.anytrans.cmodel.apk.CApkModel;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.contact.CContactModel;
import com.zenrivio.anytrans.cmodel.document.CDocumentModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Statistical {
    public void getCount(ExploreVM exploreVM, IConsumer<ExploreVM> consumer) {
        // count is the work step; a null result from an empty category means the consumer is never
        // called.
        new RxJavaUtil<ExploreVM>().syncRun(exploreVM, ev -> count(exploreVM), ev -> {
            if (ev != null && consumer != null) {
                consumer.accept(ev);
            }
        });
    }

    private ExploreVM count(ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        // An empty or null category returns null, which suppresses the callback; past this check
        // the switch never sees null.
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        StatisticalResult statisticalResult = null;
        // An unrecognised category leaves the result null, so the view model comes back unchanged
        // and the consumer is still called.
        switch (category) {
            case "image":
                statisticalResult = new CPhotoModel().statistical();
                break;
            case "audio":
                statisticalResult = new CAudioModel().statistical();
                break;
            case "video":
                statisticalResult = new CVideoModel().statistical();
                break;
            case "contact":
                statisticalResult = new CContactModel("contact").statistical();
                break;
            case "apk":
                statisticalResult = new CApkModel().statistical();
                break;
            case "word":
                statisticalResult = new CDocumentModel("word").statistical();
                break;
            case "ppt":
                statisticalResult = new CDocumentModel("ppt").statistical();
                break;
            case "pdf":
                statisticalResult = new CDocumentModel("pdf").statistical();
                break;
            case "txt":
                statisticalResult = new CDocumentModel("txt").statistical();
                break;
            case "epub":
                statisticalResult = new CDocumentModel("epub").statistical();
                break;
            case "zip":
                statisticalResult = new CDocumentModel("zip").statistical();
                break;
            case "excel":
                statisticalResult = new CDocumentModel("excel").statistical();
                break;
            case "documents":
                statisticalResult = getDocCount();
                break;
        }
        // A model may return null, in which case count and size are left as they were.
        if(statisticalResult!=null){
            exploreVM.setCount(statisticalResult.getCount());
            exploreVM.setSize(statisticalResult.getSize());
        }
        return exploreVM;
    }

    /**
     * Adds up the count and size of the seven document kinds, each computed on its own pool
     * thread, and blocks until all of them finish; e.g. word {3, 1200} and pdf {2, 800}, with the
     * other kinds returning null, give {5, 2000}.
     */
    private StatisticalResult getDocCount(){
        StatisticalResult statisticalResult = new StatisticalResult();
        List<String> docList = Arrays.asList("word","excel","ppt","pdf","txt","epub","zip");
        // One latch count per kind, so await returns only after every task has counted down.
        CountDownLatch countDownLatch = new CountDownLatch(docList.size());
        // The pool is sized to the seven kinds so all of them run at once, and a new pool is
        // created on each call.
        ScheduledExecutorService pool =  Executors.newScheduledThreadPool(7);
        for (String doc:docList){
            pool.execute(()->{
                try {
                    StatisticalResult docResult = new CDocumentModel(doc).statistical();
                    if(docResult!=null){
                        // the tasks run in parallel and add into one shared result
                        synchronized (statisticalResult) {
                            statisticalResult.setCount(statisticalResult.getCount()+docResult.getCount());
                            statisticalResult.setSize(statisticalResult.getSize()+docResult.getSize());
                        }
                    }
                } finally {
                    // Placed in finally so that a failure while counting or summing still releases the
                    // waiting thread.
                    countDownLatch.countDown();
                }
            });
        }
        // shutdown refuses new tasks but lets the submitted ones finish, after which the pool's
        // threads end.
        pool.shutdown();
        try {
            // If the wait is interrupted, the exception is swallowed and whatever sum has built up
            // so far is returned.
            countDownLatch.await();
        }catch (Exception ex){

        }
        return statisticalResult;
    }
}
