/*
 * Runs a started service that moves the app to the foreground with an ongoing notification,
 * creating a low-importance notification channel first on Android 8 and later. startService starts
 * it only while the static reference is null. onStartCommand registers the service with the
 * default EventBus and posts the notification. A CloseNotificationMessage, handled on the main
 * thread, removes the notification and stops the service. onDestroy unregisters the service and
 * clears the static reference, so a later startService call can start it again.
 */
package com.zenrivio.anytrans.daemonservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.base.BaseService;
import com.zenrivio.anytrans.eventbus.CloseNotificationMessage;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于android8以上的通知创建
 * android8以上,如果有startforegroud,那么就需要创建通知channel
 */
public class NotificationChannelService extends BaseService {
    public NotificationChannelService() {
    }

    /**
     * Serves as a started marker: it is set to a newly built object in startService and cleared in
     * onDestroy.
     */
    public static NotificationChannelService notificationChannelService;


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The check matters because registration in onStartCommand may have failed or may
            // never have run.
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            notificationChannelService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startService(Context context) {
        // While the marker is set, repeated calls do nothing, so only one start request is sent
        // until onDestroy runs.
        if (notificationChannelService == null) {
            Intent intent = new Intent(context, NotificationChannelService.class);
            context.startService(intent);
            notificationChannelService = new NotificationChannelService();
        }
    }

    private void createNotification() {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the full class name, and setChannelId below must use the same
            // string or the notification has no valid channel on Android 8 and later.
            notificationChannel = new NotificationChannel(this.getClass().getName(), this.getClass().getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        }
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(this.getClass().getName());
        }
        builder.setContentText(getString(R.string.guaranteed_transmission_stability));
        builder.setContentTitle(getString(R.string.anytrans_running));
        builder.setSmallIcon(R.mipmap.logo_in_morefragment);
        // Icon.createWithResource and setLargeIcon(Icon) need API 23, hence this separate check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setLargeIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.logo));
        }
        Intent closeIntent = new Intent(this, DialogActivity.class);
        // The Close action only opens DialogActivity with this extra; the service itself stops
        // only when a CloseNotificationMessage arrives.
        closeIntent.putExtra("type", "close_notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, closeIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Action action = new Notification.Action(R.mipmap.trans, getString(R.string.close), pendingIntent);
        builder.addAction(action);
        PendingIntent resultPending = null;
        Intent mainActivity = new Intent(this.getApplicationContext(), MainActivity.class);
        // Both PendingIntents use request code 1, but they target different activities, so they
        // stay distinct.
        resultPending = PendingIntent.getActivity(getApplicationContext(), 1, mainActivity, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPending);
        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set. ONGOING_EVENT and NO_CLEAR stop the
        // user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Notification id 1; stopForeground(true) in onEvent removes it again.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A second onStartCommand on a running service throws EventBusException because the
            // service is already registered; that case is caught and the notification is rebuilt
            // anyway.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        createNotification();
        return super.onStartCommand(intent, 1, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseNotificationMessage notificationMessage) {
        // Passing true also removes the foreground notification before the service stops.
        stopForeground(true);
        this.stopSelf();
    }

}
