/*
 * Turns task-bar music broadcasts into player commands. onReceive drops intents whose action is
 * null or empty. musicTask maps each of the five known action strings to one AudioPlayProxy call
 * and ignores any other.
 */
package com.zenrivio.anytrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anytrans.play.audio.AudioPlayProxy;

public class TaskBarBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        musicTask(context, action);
    }

    private void musicTask(Context context, String action) {
        // A fresh AudioPlayProxy is built for each broadcast instead of being kept in a field.
        AudioPlayProxy audioPlayProxy = new AudioPlayProxy();
        // Matching is by exact string, so these must stay equal to the actions registered in
        // RegisterBroadcast.
        switch (action) {
            case "com.zenrivio.anytrans.broadcast.SHOWPLAYPAGE":
                audioPlayProxy.openPlayWindow();
                break;
            case "com.zenrivio.anytrans.broadcast.PREMUSIC":
                audioPlayProxy.previous();
                break;
            case "com.zenrivio.anytrans.broadcast.NEXTMUSIC":
                audioPlayProxy.next();
                break;
            case "com.zenrivio.anytrans.broadcast.PLAYORSTOP":
                audioPlayProxy.playOrpause();
                break;
            case "com.zenrivio.anytrans.broadcast.REMOVE":
                audioPlayProxy.removeTaskBar();
                break;
            default:
                break;
        }
    }
}
