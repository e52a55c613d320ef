/*
 * Shows and updates the music player's notification, built from a custom RemoteViews layout. show
 * builds the RemoteViews, the notification and the broadcast click intents once; on each call it
 * then refreshes the title and the artist or duration, posts the notification and loads a
 * thumbnail asynchronously. playStateChanged swaps the play-button image and posts again.
 * removeTaskBar cancels notifications and clears remoteViews so the next show rebuilds everything.
 * A request counter keeps late thumbnails from overwriting newer ones.
 */
package com.zenrivio.anytrans.view.taskbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

public class MusicPlayTaskBar {
    /**
     * Serves as both the channel id and the notification tag; with id 0, every notify replaces the
     * same single notification.
     */
    private final String musicPlayTaskId = "musicPlayTaskId";
    /**
     * Built once in show and reused for every later post.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    /**
     * Incremented on each show. A thumbnail callback applies its bitmap only while its captured id
     * still matches, so a slower load for an earlier track cannot replace a newer track's image;
     * volatile makes the callback's read see the latest increment.
     */
    private volatile int thumbnailRequestId;

    /**
     * The manager is looked up once and left null when the application context is not yet
     * available.
     */
    public MusicPlayTaskBar() {
        if (MainApplication.getContext() != null) {
            notificationManager = ((NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }

    public void show(AudioViewData audioViewData) {
        Context context = MainApplication.getContext();
        // A null remoteViews means a first call or a call after removeTaskBar, and setup runs only
        // in those cases.
        if (remoteViews == null) {
            remoteViews = new RemoteViews("com.zenrivio.anytrans", R.layout.play_music_taskbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O and later require a channel; low importance makes the notification
                // appear without sound, and creating an existing channel again has no effect.
                NotificationChannel channel = new NotificationChannel(musicPlayTaskId, "Name", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(context, channel.getId())
                        .setSmallIcon(R.mipmap.logo_in_morefragment)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .build();
            } else {
                // Before O, the legacy Notification fields are set directly instead of going
                // through a builder.
                notification = new Notification();
                notification.icon = R.mipmap.logo_in_morefragment;
                notification.contentView = remoteViews;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            Intent showPlayPageintent = new Intent("com.zenrivio.anytrans.broadcast.SHOWPLAYPAGE");
            // Every PendingIntent uses request code 0, but each has a distinct action, so the five
            // broadcasts do not replace one another.
            int flags = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent showPlayPagePendingIntent = PendingIntent.getBroadcast(context, 0, showPlayPageintent, flags);
            // Tapping the icon, title or description opens the play page
            remoteViews.setOnClickPendingIntent(R.id.icon, showPlayPagePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.name, showPlayPagePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.des, showPlayPagePendingIntent);

            // Previous track
            Intent preMusicIntent = new Intent("com.zenrivio.anytrans.broadcast.PREMUSIC");
            PendingIntent preMusicPendingIntent = PendingIntent.getBroadcast(context, 0, preMusicIntent, flags);
            remoteViews.setOnClickPendingIntent(R.id.pre_music, preMusicPendingIntent);

            // Play or stop
            Intent playOrStopIntent = new Intent("com.zenrivio.anytrans.broadcast.PLAYORSTOP");
            PendingIntent playOrStopPendingIntent = PendingIntent.getBroadcast(context, 0, playOrStopIntent, flags);
            remoteViews.setOnClickPendingIntent(R.id.play_music, playOrStopPendingIntent);

            // Next track
            Intent nextMusicIntent = new Intent("com.zenrivio.anytrans.broadcast.NEXTMUSIC");
            PendingIntent nextMusicPendingIntent = PendingIntent.getBroadcast(context, 0, nextMusicIntent, flags);
            remoteViews.setOnClickPendingIntent(R.id.next_music, nextMusicPendingIntent);

            // The close button sends the REMOVE broadcast.
            Intent removeIntent = new Intent("com.zenrivio.anytrans.broadcast.REMOVE");
            PendingIntent removePendingIntent = PendingIntent.getBroadcast(context, 0, removeIntent, flags);
            remoteViews.setOnClickPendingIntent(R.id.close, removePendingIntent);
        }


        // Track title
        remoteViews.setTextViewText(R.id.name, audioViewData.getName());

        // Artist, or the duration when the artist is unknown
        String artist = audioViewData.getArtist();
        // For example, an empty artist or "unknown artist" shows the duration formatted by
        // getHHMMSS. The check is case-sensitive, so "Unknown" is shown as the artist.
        if (TextUtils.isEmpty(artist) || artist.contains("unknown")) {
            remoteViews.setTextViewText(R.id.des, TimeUtil.getHHMMSS(audioViewData.getDuration()));
        } else {
            remoteViews.setTextViewText(R.id.des, audioViewData.getArtist());
        }
        // Posted right away with the new text, before any thumbnail arrives.
        notificationManager.notify(musicPlayTaskId, 0, notification);

        // The default icon is set after this post, so it appears on the next post and replaces the
        // previous track's art while the new thumbnail loads.
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.music_play_default);
        CAudioModel audioModel = new CAudioModel();
        MediaThumbnail mediaThumbnail = new MediaThumbnail();
        final int requestId = ++thumbnailRequestId;
        // Requests a 120 by 120 thumbnail.
        mediaThumbnail.loadAsync(audioModel, audioViewData.getThumbnailUrl(), 120, 120, bitmap -> {
            if (bitmap != null && requestId == thumbnailRequestId) {
                if (remoteViews != null) {
                    remoteViews.setImageViewBitmap(R.id.icon, bitmap);
                }
            }
            // Re-post so the notification picks up the updated RemoteViews
            if (remoteViews != null) {
                notificationManager.notify(musicPlayTaskId, 0, notification);
            }
        });
    }

    public void removeTaskBar() {
        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted, not just the player's.
            notificationManager.cancelAll();
        }
        // Clearing this forces a full rebuild on the next show and turns playStateChanged and
        // pending thumbnail posts into no-ops.
        remoteViews = null;
    }

    public void playStateChanged(MusicPlayEventMessage musicPlayEventMessage) {
        // Nothing to update before the first show or after a remove.
        if (remoteViews == null) {
            return;
        }
        AudioViewData audioViewData = musicPlayEventMessage.getAudioViewData();
        if (audioViewData != null) {
            // 6: stopped, 4: playing
            if (audioViewData.getPlayState() != PlayManager.STATE_STOPPED) {
                if (audioViewData.getPlayState() == PlayManager.STATE_PLAYING) {
                    remoteViews.setImageViewResource(R.id.play_music, R.mipmap.music_task_playing);
                } else {
                    remoteViews.setImageViewResource(R.id.play_music, R.mipmap.music_task_pause);
                }

                // Exceptions from posting are caught and printed, so a failed post does not escape
                // from the state-change handler.
                try {
                    notificationManager.notify(musicPlayTaskId, 0, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
