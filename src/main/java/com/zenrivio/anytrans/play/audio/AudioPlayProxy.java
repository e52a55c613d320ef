/*
 * Wraps the PlayManager singleton so callers can control playback and the playlist through one
 * object. Most methods forward straight to PlayManager, and next and previous also send a Firebase
 * event. Songs are never handed over as given. insertPlayList and setCurrentPlayList first copy
 * each AudioViewData without its play state. They then restore that state only on the entry that
 * matches the song now playing, so the list does not share objects with the caller.
 */
package com.zenrivio.anytrans.play.audio;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.play.audio.listener.ProgressCallback;
import com.zenrivio.anytrans.play.audio.listener.Rulers;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayProxy {

    /**
     * Taken from PlayManager.getInstance() in the constructor; seekToProgress fetches the instance
     * again instead of using this field.
     */
    private PlayManager playManager;

    public AudioPlayProxy() {
        playManager = PlayManager.getInstance();
    }

    /**
     * next
     */
    public void next() {
        // Sends the same event name as previous(), so the event itself does not record the
        // direction.
        FirebaseClient.send("preview_notificationbar_music_switch");
        playManager.next();
    }

    /**
     * previous
     */
    public void previous() {
        FirebaseClient.send("preview_notificationbar_music_switch");
        playManager.previous();
    }

    /**
     * play or pause
     */
    public void playOrpause() {
        playManager.playOrpause();
    }

    public void skipPlay(int pos) {
        playManager.skipPlay(pos);
    }

    public void removeItemFormPlaylist(AudioViewData audioViewData) {
        playManager.removeItemFormPlaylist(audioViewData);
    }

    /**
     * isPlaying
     */
    public boolean isPlaying() {
        return playManager.isPlaying();
    }

    public long getDuration() {
        return playManager.getDuration();
    }

    public void registerProgressCallback(ProgressCallback callback) {
        playManager.registerProgressCallback(callback);
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        playManager.unregisterProgressCallback(callback);
    }

    public void seekToProgress(int progress) {
        PlayManager.getInstance().seekTo(progress);
    }

    // 0: list loop, 1: single loop, 2: random
    public void setRule(int rule) {
        // Values other than 0, 1 and 2 match no case and leave the current rule unchanged; for
        // example, setRule(3) does nothing.
        switch (rule) {
            case 0:
                playManager.setRule(Rulers.RULER_LIST_LOOP);
                break;
            case 1:
                playManager.setRule(Rulers.RULER_SINGLE_LOOP);
                break;

            case 2:
                playManager.setRule(Rulers.RULER_RANDOM);
                break;
        }
    }

    /**
     * Gets whether the play list is empty
     */
    public boolean playListIsEmpty() {
        List<AudioViewData> currentList = playManager.getCurrentList();
        // A null list and a list of size 0 both count as empty.
        if (currentList == null || currentList.size() == 0) {
            return true;
        }
        return false;
    }

    public void stop() {
        playManager.stop();
    }

    /**
     * Gets the play list position for the song
     */
    public int getCurrentSongPosition() {
        return playManager.getCurrentSongPosInPlaylist();
    }

    public long getPosition() {
        return playManager.getPosition();
    }

    /**
     * Get the currently playing song
     */
    public AudioViewData getCurrentSong() {
        return playManager.getCurrentSong();
    }

    public List<AudioViewData> getPlaylist() {
        return playManager.getCurrentList();
    }

    public void openPlayWindow() {
        playManager.openPlayActivity();
    }

    public void removeTaskBar() {
        playManager.removeTaskBar();
    }

    /**
     * Add songs to the playlist
     */
    public int insertPlayList(AudioViewData audioViewData) {
        // The copy starts with no play state. If its id equals the current song's id, that song's
        // state is put back on the copy; otherwise the new entry keeps the default state.
        AudioViewData copy_audioViewData = copyAudioViewData(audioViewData);
        AudioViewData currentSong = getCurrentSong();
        if (currentSong != null && currentSong.getId() == copy_audioViewData.getId()) {
            copy_audioViewData.setPlayState(currentSong.getPlayState());
        }
        return playManager.insertPlayList(copy_audioViewData);
    }

    public void setCurrentPlayList(List<AudioViewData> playList) {
        if (playList == null) {
            return;
        }
        // Each entry is copied, so later changes PlayManager makes to play state do not reach the
        // caller's objects. A null element throws in copyAudioViewData.
        List<AudioViewData> list = new ArrayList<>();
        for (int i = 0; i < playList.size(); i++) {
            list.add(copyAudioViewData(playList.get(i)));
        }
        //  Determine whether the new play list contains songs currently playing
        AudioViewData currentSong = getCurrentSong();
        if (currentSong != null) {
            for (int i = 0; i < list.size(); i++) {
                // Matching here is by URL, not by id as in insertPlayList. Only the first entry
                // with that URL gets the current play state, because of the break.
                if (currentSong.getUrl().equals(list.get(i).getUrl())) {
                    list.get(i).setPlayState(currentSong.getPlayState());
                    break;
                }
            }
        }
        playManager.setmCurrentList(list);
    }

    /**
     * Copy AudioViewData without its play state
     */
    public AudioViewData copyAudioViewData(AudioViewData audioViewData) {
        // Only id, artist, duration, name, URL and thumbnail URL are carried over; every other
        // field stays at the value a new AudioViewData has.
        AudioViewData copyAVD = new AudioViewData();
        copyAVD.setId(audioViewData.getId());
        copyAVD.setArtist(audioViewData.getArtist());
        copyAVD.setDuration(audioViewData.getDuration());
        copyAVD.setName(audioViewData.getName());
        copyAVD.setUrl(audioViewData.getUrl());
        copyAVD.setThumbnailUrl(audioViewData.getThumbnailUrl());
        return copyAVD;
    }
}
