/*
 * Serves permission requests, routing each call by its "method" parameter to one of three
 * handlers. checkPermission turns the permission IDs in the request JSON into Android manifest
 * permission strings and checks them all at once. If any is missing, it opens PermissionActivity.
 * checkSecondarysdcardSettings reads the tree URI stored in ServerConfig, and permissionSettings
 * opens the system app-details screen. Each handler builds its JSON answer straight away and does
 * not wait for the launched screen, so available=false means a prompt was opened, not that the
 * user refused.
 */
package com.zenrivio.anytrans.model.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.permission.AppPermission;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.PermissionActivity;
import com.zenrivio.protocol.request.permission.PermissionItemRequestData;
import com.zenrivio.protocol.request.permission.PermissionRequestData;
import com.zenrivio.protocol.request.permission.PermissionSettingsResponseData;
import com.zenrivio.protocol.response.permission.CheckPermissionResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionModel extends BaseModel {
	private static final String TAG = PermissionModel.class.getCanonicalName();

	@Override
	public ResponseData request(RequestData requestData) {
		// An unrecognized method name matches no case, so request returns null.
		String method = requestData.getParameters().get("method");
		ResponseData response = null;
		switch (method) {
			case "checkpermission":
				response = checkPermission(requestData);
				break;
			case "permissionSettings":
				response = permissionSettings(requestData);
				break;
			case "checksecondarysdcardsettings":
				response = checkSecondarysdcardSettings(requestData);
				break;
		}
		return response;
	}

	/**
	 * 检查二级储存
	 */
	public ResponseData checkSecondarysdcardSettings(RequestData requestData) {
		// A non-empty stored tree URI counts as access already granted. A null or empty one starts
		// the picker and reports unavailable.
		String data = ServerConfig.getInstance().getTreeUri();
		CheckPermissionResponseData responseData = new CheckPermissionResponseData();
		if(TextUtils.isEmpty(data)){
			launchSdcardSelect();
			responseData.setAvailable(false);
		}else {
			responseData.setAvailable(true);
		}
		Gson gson = new Gson();
		ResponseData response = new ResponseData();
		response.createJson(gson.toJson(responseData));
		return response;
	}

	/**
	 * 打开二级目录管理
	 */
	private void launchSdcardSelect() {
		try {
			Context context = MainApplication.getContext();
			// The activity is started from the application context, not an activity, which is why
			// FLAG_ACTIVITY_NEW_TASK must be added.
			Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, PermissionActivity.class);
			// This extra value, "secondary_sdcard", marks this launch apart from the "permissions"
			// launch in checkPermission.
			intent.putExtra("permissionKind", "secondary_sdcard");
			context.startActivity(intent);
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, "acqurie secondary  permission ex:" + e.getMessage());
		}
	}


	public ResponseData checkPermission(RequestData requestData) {
		// Only the client IDs in this map are honoured; any other ID in the request is ignored.
		Map<String, String> constantMap = new HashMap<>();
		// From API 33 (TIRAMISU) up, the two storage IDs are not mapped. A request naming only
		// those IDs then ends in the parameter error below.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU){
			constantMap.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
			constantMap.put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		constantMap.put("CAMERA", Manifest.permission.CAMERA);
		constantMap.put("READ_CONTACTS", Manifest.permission.READ_CONTACTS);
		constantMap.put("READ_CALL_LOG", Manifest.permission.READ_CALL_LOG);
		constantMap.put("READ_SMS", Manifest.permission.READ_SMS);
		constantMap.put("READ_CALENDAR", Manifest.permission.READ_CALENDAR);
		Gson gson = new Gson();
		PermissionRequestData permission = gson.fromJson(requestData.getJson(),
				new TypeToken<PermissionRequestData>() {
				}.getType());
		ResponseData responseData = new ResponseData();
		// A missing body, a missing list or an empty list all produce the same parameter error.
		if (permission == null
				|| permission.getPermissions() == null
				|| permission.getPermissions().size() == 0) {
			BuildErrorMessage.parameters(responseData, gson);
			return responseData;
		}
		List<PermissionItemRequestData> requestsDataList = permission.getPermissions();
		List<String> permissionsList = new ArrayList<>();
		// For example, IDs ["CAMERA","FOO","READ_SMS"] give the CAMERA and READ_SMS manifest
		// strings. Duplicates are kept.
		for (PermissionItemRequestData permissionItemRequestData : requestsDataList) {
			String permissionId = permissionItemRequestData.getId();
			if (constantMap.containsKey(permissionId)) {
				permissionsList.add(constantMap.get(permissionId));
			}
		}
		if (permissionsList.size() == 0) {
			BuildErrorMessage.parameters(responseData, gson);
			return responseData;
		}
		String[] constantArray = permissionsList.toArray(new String[permissionsList.size()]);
		// This starts as true, so if an exception is thrown before isAllPermissionGranted returns,
		// the response still reports available=true.
		boolean isPermission = true;
		try {
			Context context = MainApplication.getContext();
			AppPermission appPermission = new AppPermission(context);
			isPermission= appPermission.isAllPermissionGranted(constantArray);
			if(!isPermission){
				Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, PermissionActivity.class);
				intent.putExtra("permissionKind", "permissions");
				// The permissions to ask for are passed as a JSON array string.
				intent.putExtra("permissionRequire",gson.toJson(constantArray));
				context.startActivity(intent);
			}
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, "acqurie permission ex:" + e.getMessage());
		}
		CheckPermissionResponseData permissionResponseData = new CheckPermissionResponseData();
		// This reports the state at check time, before the user answers any prompt.
		permissionResponseData.setAvailable(isPermission);
		responseData.createJson(gson.toJson(permissionResponseData));
		return responseData;
	}

	public ResponseData permissionSettings(RequestData requestData) {
		Gson gson = new Gson();
		Intent intent = new Intent();
		// Opens the app-details settings page for the fixed package name "com.zenrivio.anytrans".
		// Unlike the other launches, it is not wrapped in a try block.
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.fromParts("package", "com.zenrivio.anytrans", null));
		MainApplication.getContext().startActivity(intent);
		ResponseData response = new ResponseData();
		PermissionSettingsResponseData permissionSettingsResponseData = new PermissionSettingsResponseData();
		// The returned body is a freshly made PermissionSettingsResponseData, whatever the user
		// then does in settings.
		response.createJson(gson.toJson(permissionSettingsResponseData));
		return response;
	}
}
