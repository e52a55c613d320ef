/*
 * Checks and changes whether this app is the device's default SMS app. One shared instance holds
 * the flag setSMSDefaultAppFinish, which blocks new role requests while one is pending.
 * setDefaultSMSApp and resetDefaultSMSAPP clear that flag and open PermissionActivity with a
 * permissionKind extra, and the flag stays false until setSetSMSDefaultAppFinish(true) is called.
 * The static checks read the role from RoleManager on Android Q and later, and before that compare
 * against Telephony's default SMS package.
 */
package com.zenrivio.anytrans.model.message;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.PermissionActivity;

public class MessagePermissionProcess {
	/**
	 * volatile, so the double-checked getInstance sees a fully built instance from any thread.
	 */
	private static volatile MessagePermissionProcess instance = null;
	/**
	 * true means no role request is pending and a new one may start.
	 */
	public boolean setSMSDefaultAppFinish = true;
	private String defaultSmsApp = "";

	public static MessagePermissionProcess getInstance() {
		if (instance == null) {
			synchronized (ServerConfig.class) {
				if (instance == null) {
					instance = new MessagePermissionProcess();
				}
			}
		}
		return instance;
	}

	private MessagePermissionProcess() {
	}

	public void setSetSMSDefaultAppFinish(boolean setSMSDefaultAppFinish) {
		this.setSMSDefaultAppFinish = setSMSDefaultAppFinish;
	}

	/**
	 * Returns true on every call, so clients are always told a reset is needed.
	 */
	public static boolean needResetSMSApp() {
		return true;
	}

	public String getDefaultSmsApp() {
		return defaultSmsApp;
	}

	public void setDefaultSmsApp(String defaultSmsApp) {
		this.defaultSmsApp = defaultSmsApp;
	}

	/**
	 * Acts only when no request is pending and this app currently holds the SMS role; otherwise it
	 * returns without doing anything, and exceptions are caught and dropped.
	 */
	public void resetDefaultSMSAPP() {
		try {
			if (!setSMSDefaultAppFinish) {
				return;
			}
			if (isDefaultSmsApp()) {
				setSMSDefaultAppFinish = false;
				Context context = MainApplication.getContext();
				// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an
				// activity, starts the screen.
				Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, PermissionActivity.class);
				intent.putExtra("permissionKind", "resetDefaultSMSApp");
				context.startActivity(intent);
			} else {
				return;
			}

		} catch (Exception e) {
		}
	}

	public void setDefaultSMSApp() {
		try {
			if (!setSMSDefaultAppFinish) {
				return;
			}
			// The mirror of the reset path: it opens the screen only when this app does not yet
			// hold the role.
			if (isDefaultSmsApp()) {
				return;
			} else {
				setSMSDefaultAppFinish = false;
				Context context = MainApplication.getContext();
				Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, PermissionActivity.class);
				intent.putExtra("permissionKind", "setDefaultSMSApp");
				context.startActivity(intent);
			}

		} catch (Exception e) {
		}
	}


	/**
	 * Static and stateless, so each call queries the system again instead of caching the answer.
	 */
	public static boolean isDefaultSmsApp() {
		boolean isDefaultSmsApp;
		Context context = MainApplication.getContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager roleManager = context.getSystemService(RoleManager.class);
			isDefaultSmsApp = roleManager.isRoleHeld(RoleManager.ROLE_SMS);
		} else {
			isDefaultSmsApp = context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
		}
		return isDefaultSmsApp;
	}

	public boolean supportSMS() {
		boolean isSupportSMS = false;
		try {
			Context context = MainApplication.getContext();
			String smsApp = Telephony.Sms.getDefaultSmsPackage(context);
			// A null or empty default package counts as no SMS support, and an exception also
			// gives false after it is logged.
			if(TextUtils.isEmpty(smsApp)){
				isSupportSMS = false;
			}else{
				isSupportSMS = true;
			}
		} catch (Exception e) {
			LogMessagerUtil.logDebug(MessagePermissionProcess.TAG, "check support sms app ex:"+e.getMessage());
		}
		return isSupportSMS;
	}

	private static final String TAG = MessagePermissionProcess.class.getName();
}
