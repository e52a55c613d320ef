/*
 * Turns a flat list of audio items into the summary tiles of an explore screen and into name-keyed
 * groups. audioCategroy builds five ExploreVM entries in a fixed order: song, album, singer, ring
 * and recording. Songs are counted directly, albums and singers as the number of distinct keys
 * group returns, and recordings by matching paths in isRecord. Ringtones are counted from a
 * separate CRingtoneModel query, not from the given list. Titles are read from string resources
 * through the application-wide context.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import android.content.Context;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.ringtone.CRingtoneModel;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.util.TextUtil;

public class AudioClassfication {
    public List<ExploreVM> groupByAudioCategroy(List<AudioBean> allAudios) {
        return audioCategroy(allAudios);
    }

    //通过特定的属性，将列表分组
    public Map<String, List<AudioBean>> groupBySinger(List<AudioBean> audios) {
        // Items with an empty artist all land in one shared placeholder bucket, so together they
        // count as a single singer.
        return group(audios, d -> d.getArtist());
    }

    public Map<String, List<AudioBean>> groupByAlbum(List<AudioBean> audios) {
        return group(audios, d -> d.getAlbum());
    }

    public boolean isRecord(AudioBean audioBean) {
        // Matching is a case-sensitive substring test on the URL, so any path containing the
        // lowercase word record, such as /music/recorded/a.mp3, counts as a recording. The list is
        // rebuilt on every call.
        List<String> records = new ArrayList<>(Arrays.asList("record", "MIUI/sound_recorder/call_rec/", "/Recorder/", "/Recordings/", "/Record/Call/", "/Sounds/"));
        for (String k : records) {
            if (audioBean.getUrl().contains(k)) {
                return true;
            }
        }
        return false;
    }

    private int recordCount(List<AudioBean> datas) {
        if (datas == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < datas.size(); i++) {
            AudioBean audioBean = datas.get(i);
            count += isRecord(audioBean) ? 1 : 0;
        }
        return count;
    }

    /**
     * Keys come from getName, and null or empty names are merged under the literal unkonwn. The
     * result is a HashMap, so key order is not stable, while each bucket keeps the input order of
     * its items. Example: artists A, null, A give A holding the first and third items and unkonwn
     * holding the second.
     */
    public Map<String, List<AudioBean>> group(List<AudioBean> audios, IFunction<AudioBean, String> getName) {
        Map<String, List<AudioBean>> datas = new HashMap<>();
        for (AudioBean audio : audios) {
            String name = getName.apply(audio);
            if (TextUtil.isEmpty(name)) {
                name = "unkonwn";
            }
            if (!datas.containsKey(name)) {
                datas.put(name, new ArrayList<>());
            }
            datas.get(name).add(audio);
        }
        return datas;
    }

    private List<ExploreVM> audioCategroy(List<AudioBean> allAudios) {
        Context context = MainApplication.getContext();
        List<ExploreVM> exploreVMList = new ArrayList<>();

        ExploreVM song = new ExploreVM();
        song.setCategory("song");
        song.setIconId(R.mipmap.music_01);
        song.setTitle(context.getString(R.string.music_song));
        // The song count includes every input item, recordings included.
        song.setCount(allAudios.size());
        exploreVMList.add(song);

        ExploreVM album = new ExploreVM();
        album.setCategory("audio_album");
        album.setIconId(R.mipmap.music_02);
        album.setTitle(context.getString(R.string.music_album));
        Map<String, List<AudioBean>> albums = groupByAlbum(allAudios);
        album.setCount(albums == null ? 0 : albums.size());
        exploreVMList.add(album);

        ExploreVM singer = new ExploreVM();
        singer.setCategory("singer");
        singer.setIconId(R.mipmap.music_03);
        singer.setTitle(context.getString(R.string.music_singer));
        Map<String ,List<AudioBean>> singers = groupBySinger (allAudios);
        singer.setCount(singers == null ? 0 :  singers.size());
        exploreVMList.add(singer);

        ExploreVM ring = new ExploreVM();
        ring.setIconId(R.mipmap.music_05);
        ring.setCategory("ring");
        // The ringtone count ignores allAudios and comes from its own query with the arguments
        // false and null.
        List<AudioBean> ringtones = new CRingtoneModel().list(false,null);
        ring.setCount(ringtones == null ? 0 : ringtones.size());
        ring.setTitle(context.getString(R.string.music_ring));
        exploreVMList.add(ring);

        ExploreVM record = new ExploreVM();
        record.setIconId(R.mipmap.music_06);
        record.setCategory("sound_recording");
        record.setTitle(context.getString(R.string.music_recording));
        record.setCount(recordCount(allAudios));
        exploreVMList.add(record);

        return exploreVMList;
    }
}
