/*
 * Abstract base for started services: each lifecycle callback logs its event. onCreate and
 * onDestroy also save the event to preferences under the concrete class name and report running or
 * stop to ServiceManager. That report is what lets ServiceManager skip starting a service that is
 * already up.
 */
package com.zenrivio.anytrans.daemonservice.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zenrivio.anytrans.daemonservice.ServiceLifecycle;
import com.zenrivio.anytrans.daemonservice.ServiceManager;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public abstract class BaseService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onCreate..........");
        SavePreference.save(this, getClass().getName(), "onCreate");
        // getClass() gives the subclass name, which matches what ServiceManager passes to
        // serviceRunning for the same service.
        ServiceManager.getInstance().updateServiceState(getClass().getName(), ServiceLifecycle.running);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogMessagerUtil.logInformation(getClass().getName(), "..........onBind..........");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogMessagerUtil.logInformation(getClass().getName(), "..........onUnbind..........");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LogMessagerUtil.logInformation(getClass().getName(), "..........onStartCommand..........");
        // Returns the framework's default restart mode; a subclass that needs different restart
        // behaviour must override this.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onDestroy..........");
        SavePreference.save(this, getClass().getName(), "onDestroy");
        // After this, serviceRunning reports false, so the next ServiceManager start sends a fresh
        // Intent.
        ServiceManager.getInstance().updateServiceState(getClass().getName(), ServiceLifecycle.stop);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onLowMemory..........");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogMessagerUtil.logInformation(getClass().getName(), "..........onRebind..........");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogMessagerUtil.logInformation(getClass().getName(), "..........onTaskRemoved..........");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogMessagerUtil.logInformation(getClass().getName(), "..........onTrimMemory..........>" + String.valueOf(level));
    }
}
