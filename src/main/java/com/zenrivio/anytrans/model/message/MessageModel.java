/*
 * Handles requests for the message module. request reads the "method" query parameter and
 * dispatches to one handler. Each handler parses its JSON body or query parameters, calls a new
 * SmsOperDb or the MessagePermissionProcess singleton, and wraps the result in a ResponseData as
 * JSON text or as a raw byte stream. The class keeps no state in fields, so handlers are
 * independent of each other and of call order. Failures are reported through the HTTP code,
 * through BuildErrorMessage helpers, or through result flags inside the JSON.
 */
package com.zenrivio.anytrans.model.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.sms.ThreadsEntity;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.SmsOperDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.message.MessageDeleteRequestData;
import com.zenrivio.protocol.request.message.MessageListRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.protocol.response.message.CheckDefaultSMSApp;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageModel extends BaseModel {
	private static final String TAG = MessageModel.class.getName();

	@Override
	public ResponseData request(RequestData requestData) {
		// The method parameter picks the handler; a value that matches no case falls through the
		// switch, and the method returns null.
		String method = requestData.getParameters().get("method");
		ResponseData responseData = null;
		switch (method) {
		case "list":
			responseData = list(requestData, false);
			break;
		// "list" and "newmessagelist" share one handler, and the boolean passed on to the page
		// query is their only difference.
		case "newmessagelist":
			responseData = list(requestData, true);
			break;
		case "isDefaultSMSApp":
			responseData = isDefaultSMSApp(requestData);
			break;
		case "setDefaultSMSApp":
			responseData = setDefaultSMSApp(requestData);
			break;
		case "resetDefaultSMSApp":
			responseData = resetDefaultSMSApp(requestData);
			break;

		case "getContactHeaderImage":
			responseData = getContactHeaderImage(requestData);
			break;

		case "getMessageAttachment":
			responseData = getMessageAttachment(requestData);
			break;

		case "delete":
			responseData = delete(requestData);
			break;
		case "insertmessage":
			responseData = insertmessage(requestData);
			break;
		case "erase":
			responseData = erase(requestData);
			break;
		case "preview":
			responseData = previewFile(requestData);
			break;
		case "upload":
			responseData = importFile(requestData);
			break;
		case "load":
			responseData = exportFile(requestData);
			break;
		case "preparepack":
			responseData = preparePack(requestData);
			break;
		case "pack":
			responseData = pack(requestData);
			break;
		case "play":
			responseData = play(requestData);
			break;
		case "albumList":
			responseData = albumList();
			break;
		case "createfolder":
			responseData = createFolder(requestData);
			break;
		}
		return responseData;
	}

	/**
	 * @apiBody {Json} [body] <table><tr><td>start</td><td>数据库访问坐标</td></tr>
	 *          <tr><td>count</td><td>访问数量</td></tr></table>
	 * 
	 * @api {Get} /
	 * @apiDescription 获取会话列表
	 * @apiName 获取会话列表
	 * @apiGroup Message
	 * @apiParam {String} [method] list / newmessagelist
	 */
	public ResponseData list(RequestData requestData, boolean newList) {

		SmsOperDb db = new SmsOperDb();

		Gson gson = new Gson();
		Type type = new TypeToken<MessageListRequestData>() {
		}.getType();
		// start and count arrive as strings in the JSON body and are passed unchanged to the page
		// query, which returns the finished JSON text.
		MessageListRequestData requestJsonObj = gson.fromJson(requestData.getJson(), type);
		String start = requestJsonObj.getStart();
		String count = requestJsonObj.getCount();
		LogMessagerUtil.debug(getClass(), "请求坐标：" + start + "  请求数量：" + count);
		// count must be numeric: a value such as "abc" throws NumberFormatException here, before
		// any query runs.
		long increase = Long.parseLong(count);
		long startTime = System.currentTimeMillis();

		// newList is forwarded as the last argument, so one paging query serves both list
		// variants, with null as the third argument.
		String json = db.pageQurerys(start, count, null, newList);

		LogMessagerUtil.info(getClass(), "结束循环");

		ResponseData responseData = new ResponseData();
		responseData.createJson(json);
		return responseData;

	}

	/**
	 * @api {Get} / 获取按联系人的头像
	 * @apiDescription 获取按联系人的头像
	 * @apiName 获取按联系人分组的头像
	 * @apiGroup Message
	 * @apiParam {String} [method] getContactHeaderImage
	 * @apiParam {Integer} [contactId] 联系人id
	 */

	public ResponseData getContactHeaderImage(RequestData requestData) {
		// contactId comes from the query string and is parsed as an int, so a missing or
		// non-numeric value throws before the lookup.
		String contactId = requestData.getParameters().get("contactId");
		SmsOperDb db = new SmsOperDb();
		byte[] data = db.getThreadsImage(Integer.parseInt(contactId));
		ResponseData responseData = new ResponseData();
		// If the contact has no image bytes, the response is a bare NOT_FOUND with no body.
		if (data == null) {
			responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
			return responseData;
		} else if (data == null) {
			Gson gson = new Gson();
			BuildErrorMessage.notFound(responseData, gson);
			return responseData;

		} else {
			// The bytes are served from memory with the generic octet-stream MIME type rather than
			// an image type.
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			responseData.setType(typeEnum.INPUTSTREAM);
			responseData.setMimeType("application/octet-stream");
			responseData.setInputStream(bais);
			return responseData;

		}

	}

	/**
	 * @api {Get} / 根据part_id获取短信附件数据的(流)
	 * @apiDescription 根据part_id获取短信附件数据
	 * @apiName 根据part_id获取短信附件数据
	 * @apiGroup Message
	 * @apiParam {String} [method] getMessageAttachment
	 * @apiParam {String} [partId] 附件id
	 */

	public ResponseData getMessageAttachment(RequestData requestData) {
		String partId = requestData.getParameters().get("partId");
		SmsOperDb db = new SmsOperDb();
		InputStream inputStream = null;
		ResponseData responseData = new ResponseData();
		// Any exception from the attachment lookup becomes INTERNAL_ERROR with a JSON body that
		// carries error code 1000 and the exception message.
		try {
			inputStream = db.getMmsAttachData(partId);
		} catch (Exception e) {
			responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
			ErrorMessage errorMessage = new ErrorMessage();
			errorMessage.setErrorCode(1000);
			errorMessage.setErrorStr(e.getMessage());
			String errorjson = FastTransJson.toJson(errorMessage);
			responseData.createJson(errorjson);
			return responseData;
		}
		try {
			// An available() result of zero is taken as an empty attachment and answered like a
			// missing one.
			if (inputStream != null && inputStream.available() != 0) {
				responseData.setType(typeEnum.INPUTSTREAM);
				responseData.setMimeType("application/octet-stream");
				// On success the open stream is handed to the response and is not closed here.
				responseData.setInputStream(inputStream);
			} else {
				// Streams that are not handed to the response are closed here so they do not stay
				// open.
				closeQuietly(inputStream);
				responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(inputStream);
			responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
		}

		return responseData;
	}

	/**
	 * Closes a possibly null stream and ignores any IOException from close, so cleanup cannot
	 * change the response code already chosen.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * @api {Get} / (设置为默认短信APP)
	 * @apiDescription 设置为默认短信APP<br>
	 * @apiGroup Message
	 * @apiParam {String} [method] setDefaultSMSApp
	 * @apiSuccessExample body示例 <pre>
	 * {
	 *     "setDefaultSMSApp":true
	 * }
	 * 				</pre>
	 */
	public ResponseData setDefaultSMSApp(RequestData requestData) {
		// Only asks MessagePermissionProcess to start the change, and the reply reports true at
		// once whether the screen opened, was skipped, or the user later declines.
		MessagePermissionProcess.getInstance().setDefaultSMSApp();
		ResponseData responseData = new ResponseData();
		responseData.createJson("{\"setDefaultSMSApp\":true}");
		return responseData;
	}

	/**
	 * @api {Get} / (重置默认短信APP)
	 * @apiDescription 重置默认短信APP<br>
	 * @apiGroup Message
	 * @apiParam {String} [method] resetDefaultSMSApp
	 * @apiSuccessExample body示例 <pre>
	 * {
	 *     "resetDefaultSMSApp":true
	 * }
	 * 				</pre>
	 */
	public ResponseData resetDefaultSMSApp(RequestData requestData) {
		// As in setDefaultSMSApp, true is returned immediately whether or not a reset screen was
		// actually shown.
		MessagePermissionProcess.getInstance().resetDefaultSMSAPP();
		ResponseData responseData = new ResponseData();
		responseData.createJson("{\"resetDefaultSMSApp\":true}");
		return responseData;
	}

	/**
	 * @api {Get} / (查询是否为默认短信APP)
	 * @apiDescription 查询是否支持短信、是否为默认短信APP以及是否需要重置<br>
	 * @apiGroup Message
	 * @apiParam {String} [method] isDefaultSMSApp
	 */
	public ResponseData isDefaultSMSApp(RequestData requestData) {
		CheckDefaultSMSApp checkDefaultSMSApp = new CheckDefaultSMSApp();
		// Combines three independent checks: whether the device reports a default SMS app, whether
		// this app holds that role, and whether a reset is needed.
		boolean isSupportSMS = MessagePermissionProcess.getInstance().supportSMS();
		checkDefaultSMSApp.setSurpportSMS(isSupportSMS);
		boolean isDefaultSMSApp = MessagePermissionProcess.isDefaultSmsApp();
		if (isDefaultSMSApp) {
			checkDefaultSMSApp.setDefaultSMSApp(true);
		} else {
			checkDefaultSMSApp.setDefaultSMSApp(false);
		}
		boolean needResetSMSApp = MessagePermissionProcess.needResetSMSApp();
		if (needResetSMSApp) {
			checkDefaultSMSApp.setNeedResetSMSApp(true);
		} else {
			checkDefaultSMSApp.setNeedResetSMSApp(false);
		}
		Gson gson = new Gson();
		ResponseData responseData = new ResponseData();
		responseData.createJson(gson.toJson(checkDefaultSMSApp));
		return responseData;
	}

	@Override
	public ResponseData delete(RequestData requestData) {
		Gson gson = new Gson();
		Type type = new TypeToken<MessageDeleteRequestData>() {
		}.getType();
		// The body lists MMS, SMS and thread ids separately, and each list is iterated without a
		// null check, so all three must be present.
		MessageDeleteRequestData requestJsonObj = gson.fromJson(requestData.getJson(), type);
		List<String> mms_ids = requestJsonObj.getMms_ids();
		List<String> sms_ids = requestJsonObj.getSms_ids();
		List<String> threads_ids = requestJsonObj.getThreads_ids();
		List<String> deleteMmsList = new ArrayList<>();
		List<String> deleteSmsList = new ArrayList<>();
		List<String> deleteThreadsList = new ArrayList<>();
		SmsOperDb smsOperDb = new SmsOperDb();
		// Each id is deleted on its own with a kind tag ("MMS", "SMS", or "other" for threads),
		// and only ids whose delete returns true are kept, so one failure does not stop the rest.
		for (String id : mms_ids) {
			if (smsOperDb.deleteMessage(id, "MMS")) {
				deleteMmsList.add(id);
			}
		}
		for (String id : sms_ids) {
			if (smsOperDb.deleteMessage(id, "SMS")) {
				deleteSmsList.add(id);
			}
		}
		for (String id : threads_ids) {
			if (smsOperDb.deleteMessage(id, "other")) {
				deleteThreadsList.add(id);
			}
		}
		// The reply reuses the request type so it has the same three-list shape but holds only the
		// ids actually deleted; for example, asking for sms ids 4 and 7 when only 7 succeeds
		// returns sms_ids ["7"].
		MessageDeleteRequestData deleteRequest = new MessageDeleteRequestData();
		deleteRequest.setMms_ids(deleteMmsList);
		deleteRequest.setSms_ids(deleteSmsList);
		deleteRequest.setThreads_ids(deleteThreadsList);
		ResponseData responseData = new ResponseData();
		responseData.createJson(new Gson().toJson(deleteRequest));
		return responseData;
	}

	/**
	 * @api {Get} / insert message Info( 插入短信 ).
	 * @apiDescription 插入短信
	 * @apiName insertmessage
	 * @apiGroup Message
	 * @apiParam {String} [method] insertmessage
	 */
	public ResponseData insertmessage(RequestData requestData) {

		Gson gson = new Gson();
		Type type = new TypeToken<ThreadsEntity>() {
		}.getType();
		// The whole JSON body is read as one ThreadsEntity and inserted in a single call.
		ThreadsEntity entity = gson.fromJson(requestData.getJson(), type);

		SmsOperDb mDb = new SmsOperDb();
		boolean result = false;
		StringBuilder msg = new StringBuilder();
		// The reply is written by hand as {"result":true} or {"result":false}.
		msg.append("{");
		result = mDb.insert(entity);
		if (result) {
			msg.append("\"result\":true");
		} else {
			msg.append("\"result\":false");
		}

		msg.append("}");
		ResponseData responseData = new ResponseData();
		responseData.createJson(msg.toString());
		return responseData;

	}

	/**
	 * @api {Get} / erase Info( 格式化 ).
	 * @apiDescription 格式化 在短信的模块为清空短信组件<br>
	 * @apiName erase
	 * @apiGroup Message
	 * @apiParam {String} [method] erase
	 * @apiSuccessExample {type} Success-Response:
	 * <pre>
	 * {
	 * "result":"ok",
	 * "type":"message"
	 * } 
	 * </pre>
	 **/
	@Override
	public ResponseData erase(RequestData requestData) {
		IOperaDb<ThreadsEntity> mOperaDb = new SmsOperDb();
		ResponseData responseData = new ResponseData();
		boolean result = false;
		Gson gson = new Gson();
		try {
			// An exception from erase is logged and leaves result false, so it gets the same
			// internal-error response as an erase that reports failure.
			result = mOperaDb.erase();
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, "erase message ex:" + e.getMessage());

		}

		if (!result) {
			BuildErrorMessage.internalError(responseData, gson);
		} else {
			// Success answers {"result":"ok","type":"message"}, which names the module that was
			// cleared.
			EraseResponseData finishResult = new EraseResponseData();
			finishResult.setResult("ok");
			finishResult.setType("message");
			responseData.createJson(gson.toJson(finishResult));
		}
		return responseData;
	}

}
