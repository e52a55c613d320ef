/*
 * Lazily created singleton that routes audio browsing requests to three sources: MediaAudio for
 * device music, Recording for recordings and CRingtoneModel for ringtones. The refresh flag picks
 * update, which reloads, over query, which may serve the cache. Category, singer and album views
 * group the MediaAudio list through AudioClassfication. Singer and album groups are then turned by
 * buildCategroyDatas into AudioCategoryData rows holding a title, a type and a count.
 */
package com.zenrivio.anytrans.viewmodel.expore.audio;

import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.ringtone.CRingtoneModel;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.manager.AudioClassfication;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import misavik.util.TextUtil;

public class ShareAudioMusicManager {
    private List<ExploreVM> exploreVMS;
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ShareAudioMusicManager instance = null;
    private AudioClassfication audioClassfication;
    private Recording recording;
    private MediaAudio mediaAudio;

    public static ShareAudioMusicManager getInstance() {
        if (instance == null) {
            // The creation lock is the ServerConfig class object, which any other code
            // synchronizing on that class also uses.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ShareAudioMusicManager();
                }
            }
        }
        return instance;
    }

    private ShareAudioMusicManager() {
        audioClassfication = new AudioClassfication();
        recording = new Recording();
        mediaAudio = new MediaAudio();
    }

    public void audioCategory(boolean refresh, IConsumer<List<ExploreVM>> consumer) {
        if (refresh) {
            mediaAudio.update((list) -> {
                // The grouped result is kept in exploreVMS, replacing whatever the previous call
                // stored.
                exploreVMS = audioClassfication.groupByAudioCategroy(list);
                if (consumer != null) {
                    consumer.accept(exploreVMS);
                }
            });

        } else {
            mediaAudio.query((list) -> {
                exploreVMS = audioClassfication.groupByAudioCategroy(list);
                if (consumer != null) {
                    consumer.accept(exploreVMS);
                }
            });
        }
    }

    public void audioSinger(boolean refresh, IConsumer<List<AudioCategoryData>> consumer, String category) {
        if (refresh) {
            mediaAudio.update((list) -> {
                buildCategroyDatas(consumer, list, audioClassfication.groupBySinger(list), category);
            });
        } else {
            mediaAudio.query((list) -> {
                buildCategroyDatas(consumer, list, audioClassfication.groupBySinger(list), category);
            });
        }
    }

    public void audioAlbum(boolean refresh, IConsumer<List<AudioCategoryData>> consumer, String category) {
        if (refresh) {
            mediaAudio.update((list) -> {
                buildCategroyDatas(consumer, list, audioClassfication.groupByAlbum(list), category);
            });
        } else {
            mediaAudio.query((list) -> {
                buildCategroyDatas(consumer, list, audioClassfication.groupByAlbum(list), category);
            });
        }
    }

    /**
     * Dispatches by category: an empty one gives the consumer null, "ring" and "sound_recording"
     * go to their own sources, and anything else is passed to MediaAudio as its filter type, for
     * example "singer" together with a singer name as filterValue.
     */
    public void detailAudioList(boolean refresh, String category, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (TextUtil.isEmpty(category)) {
            if (iConsumer != null) {
                iConsumer.accept(null);
            }
            return;
        }
        if ("ring".equals(category)) {
            detailRingtoneList(refresh, filterValue, iConsumer);
        } else if ("sound_recording".equals(category)) {
            detailRecord(refresh, filterValue, iConsumer);
        } else {
            mediaAudio.detailAudioList(refresh, category, filterValue, iConsumer);
        }
    }

    /**
     * filterValue is not used here, so recordings come back unfiltered.
     */
    private void detailRecord(boolean refresh, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (refresh) {
            recording.update(iConsumer);
        } else {
            recording.query(iConsumer);
        }
    }

    private void detailRingtoneList(boolean refresh, String filterValue, IConsumer<List<AudioBean>> iConsumer) {
        if (iConsumer != null) {
            // Unlike the other sources, this answers synchronously with whatever the ringtone
            // model returns.
            iConsumer.accept(new CRingtoneModel().list(refresh, filterValue));
        }
    }


    private void buildCategroyDatas(IConsumer<List<AudioCategoryData>> consumer, List<AudioBean> list, Map<String, List<AudioBean>> map, String category) {
        List<AudioCategoryData> categoryDatas = new ArrayList<>();
        // With a null list the consumer is called twice, first with null and then, below, with an
        // empty list.
        if (list == null) {
            if (consumer != null)
                consumer.accept(null);
        } else {
            Set<String> keys = map.keySet();
            for (String key :
                    keys) {
                AudioCategoryData categoryData = new AudioCategoryData();
                categoryData.setTitle(key);
                categoryData.setType(category);
                List<AudioBean> audioBeans = map.get(key);
                // Count is the size of that group's list, or 0 when the map holds null for the
                // key; for example, key "Live" mapped to 4 beans gives a row titled "Live" with
                // count 4.
                categoryData.setCount(audioBeans == null ? 0 : audioBeans.size());
                categoryDatas.add(categoryData);
            }

        }
        if (consumer != null)
            consumer.accept(categoryDatas);
    }
}
