/*
 * Moves a play cursor over a list of audio entries according to a play pattern. Patterns 0 and 1
 * step forward or back with wrap-around, pattern 2 jumps to a random index that may repeat the
 * current one, and any other value leaves the cursor where it is. The constructor keeps the
 * caller's list reference, so its current size is read on each call.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import java.util.List;
import java.util.Random;

public class AudioPlayItem {
    private int playPattern;

    public int getPlayPattern() {
        return playPattern;
    }

    public void setPlayPattern(int playPattern) {
        this.playPattern = playPattern;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    private int currentPos;
    private List<AudioViewData> playList;

    public AudioPlayItem(List<AudioViewData> list) {
        playList = list;
    }

    public int next() {
        // An empty list returns -1 and leaves currentPos untouched. Example: with size 3 and
        // currentPos 2, next returns 0.
        if (playList.size() <= 0) {
            return -1;
        }
        switch (playPattern) {
            case 0:
            case 1:
                currentPos++;
                if (currentPos > playList.size() - 1) {
                    currentPos = 0;
                }
                break;
            case 2:
                currentPos = createRandmon();
                break;
        }
        return currentPos;
    }

    public int prvious() {
        if (playList.size() <= 0) {
            return -1;
        }
        switch (playPattern) {
            case 0:
            case 1:
                currentPos--;
                if (currentPos < 0) {
                    currentPos = playList.size() - 1;
                }
                break;
            case 2:
                currentPos = createRandmon();
                break;
        }
        return currentPos;
    }

    private int createRandmon() {
        return new Random().nextInt(playList.size());
    }
}
