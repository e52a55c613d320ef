/*
 * Keeps an in-memory cache of the device's audio items and hands it out through callbacks. The
 * cache is filled from a CAudioModel list request the first time it is needed, or again when a
 * refresh is asked for. query serves the cached list when it is non-empty and otherwise goes to
 * reallyQuery, while update empties the cache under the shared lock and always re-queries.
 * detailAudioList loads the cache first, then picks a filter by type, and buildData keeps only the
 * beans whose album or artist equals the requested value.
 */
package com.zenrivio.anytrans.viewmodel.expore.audio;

import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class MediaAudio {
    /**
     * Static, so every MediaAudio instance synchronizes on the same object when it touches its
     * cache.
     */
    private static final Object lock = new Object();
    private List<AudioBean> audioBeans;

    public MediaAudio() {
        audioBeans = new ArrayList<>();
    }

    public void query(IConsumer<List<AudioBean>> consumer) {
        // An empty cache counts as not loaded, so a library with no audio is queried again on
        // every call.
        if (audioBeans != null && audioBeans.size() > 0) {
            if (null != consumer) {
                // The consumer receives the cached list itself, so changes it makes show up in the
                // cache.
                consumer.accept(audioBeans);
            }
        } else {
            reallyQuery(consumer);
        }
    }

    private void reallyQuery(IConsumer<List<AudioBean>> consumer) {
        ICMediaModel audioModel = new CAudioModel();
        PageQueryRequestModel queryRequestModel = new PageQueryRequestModel();
        // Asks for a single page starting at offset 0 with a count of 10000 rather than paging.
        queryRequestModel.setStart("0");
        queryRequestModel.setCount("10000");
        audioModel.list(queryRequestModel, (result) -> {
            // A null result leaves the cache untouched, and the consumer is never called.
            if (result != null) {
                synchronized (lock) {
                    audioBeans.clear();
                    audioBeans.addAll((List) result);
                    // The consumer gets the fresh result list, not the cache, and is called while
                    // the lock is still held.
                    if (null != consumer)
                        consumer.accept((List) result);
                }
            }
        });
    }

    public void update(IConsumer<List<AudioBean>> consumer) {
        synchronized (lock) {
            if (audioBeans == null)
                audioBeans = new ArrayList<>();
            if (audioBeans != null)
                audioBeans.clear();
        }
        reallyQuery(consumer);
    }
    public void detailAudioList(boolean refresh, String filterType, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        // Loading through query first makes sure the cache is filled before a filter runs; a
        // filterType other than the three cases below means iConsumer is never called.
        query((list) -> {
            switch (filterType) {
                case "audio_album": {
                    detailAlbumList(refresh, filterValue, iConsumer);
                    break;
                }
                case "singer": {
                    detailSingerList(refresh, filterValue, iConsumer);
                    break;
                }
                case "song": {
                    detailSongList(refresh, filterValue, iConsumer);
                    break;
                }
            }
        });
    }

    private void detailSongList(boolean refresh, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (refresh) {
            // Song mode ignores filterValue and passes the whole list on.
            update((list) -> {
                if (null != iConsumer)
                    iConsumer.accept(list);
            });
        } else {
            query((list) -> {
                if (null != iConsumer)
                    iConsumer.accept(list);
            });
        }
    }

    private void detailAlbumList(boolean refresh, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (refresh) {
            update((list) -> {
                buildData(filterValue, iConsumer, list, (bean) -> bean.getAlbum());
            });
        } else {
            query((list) -> {
                buildData(filterValue, iConsumer, list, (bean) -> bean.getAlbum());
            });
        }
    }

    private void detailSingerList(boolean refresh, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (refresh) {
            update((list) -> {
                buildData(filterValue, iConsumer, list, (bean) -> bean.getArtist());
            });
        } else {
            query((list) -> {
                buildData(filterValue, iConsumer, list, (bean) -> bean.getArtist());
            });
        }
    }


    private void buildData(String value, IConsumer<List<AudioBean>> iConsumer, List<AudioBean> list,
                           IFunction<AudioBean, String> function) {
        // An empty filter value is swapped for the literal "unkonwn", so it matches only beans
        // whose album or artist is that same string.
        if (TextUtil.isEmpty(value)) {
            value = "unkonwn";
        }
        List<AudioBean> tempList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String category = function.apply(list.get(i));
                // Calling equals on value means a bean whose album or artist is null never
                // matches; for example, value "Blue" with artists "Blue", null and "blue" keeps
                // only the first.
                if (value.equals(category)) {
                    tempList.add(list.get(i));
                }
            }
        }
        if (iConsumer != null) {
            iConsumer.accept(tempList);
        }
    }
}
