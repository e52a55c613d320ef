/*
 * Holds pending cloud upload groups in one shared instance, keyed by group id, where each group
 * maps a single type tag to a list of file entries. dispather records a group and getSendCount
 * reports how many entries it holds. uploadExcute takes a group's list out, builds one UploadJob
 * per existing regular file and hands the batch to CloudClientManager. The map is a plain HashMap
 * with no locking, and a group key stays in it until removeByTaskId drops it.
 */
package com.zenrivio.anytrans.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;
import misavik.bean.iclouddrive.iCloudDriveFileID;
import misavik.util.CloudCheckUtil;

/***
 * 用于存储推送上传时，底传进来的代表云上传的任务
 */

public class CloudUploadTaskChache {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static CloudUploadTaskChache instance = null;

    /**
     * Group id to (type tag to entries); entries are file paths, or Gson JSON of ApkTransEntity
     * when the tag is "apkFile".
     */
    public Map<String, Map<String, List<String>>> tasks = new HashMap<>();

    public static CloudUploadTaskChache getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null)
                    instance = new CloudUploadTaskChache();
            }
        }
        return instance;
    }

    private CloudUploadTaskChache() {

    }

    //分配上传任务,key指示任务的分组，value为实际上传的内容
    public void dispather(String key, List<String> value, String type) {
        // Each call replaces any earlier group under the same key, and the new inner map holds
        // exactly one type; a null or empty type becomes "file".
        Map<String, List<String>> map = new HashMap<>();
        if(TextUtils.isEmpty(type)) {
            type = "file";
        }
        map.put(type, value);
        tasks.put(key, map);
    }

    public int getSendCount(String taskId) {
        if (tasks.containsKey(taskId)) {
            Map<String, List<String>> map = tasks.get(taskId);
            // Returns the size of the first inner list, which is the only one dispather puts
            // there; after uploadExcute has taken the list the inner map is empty, so this gives
            // 0.
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                return map.get(key).size();
            }
        }
        return 0;
    }

    //云的上传任务
    public void uploadExcute(String groupId, String tartgetPath, CloudUserAuth cloudUserAuth) {

        // For iCloud Drive, a non-root target arrives as JSON of iCloudDriveFileID and its docwsid
        // becomes the real target; if parsing yields null, nothing is uploaded.
        if (cloudUserAuth != null && "iclouddrive".equals(cloudUserAuth.getCloudTag())) {
            if (!CloudCheckUtil.isCloudRoot(tartgetPath)) {
                iCloudDriveFileID iCloudDriveFileID = FastTransJson.fromToJson(tartgetPath, iCloudDriveFileID.class);
                if (iCloudDriveFileID == null) {
                    return;
                }
                tartgetPath = iCloudDriveFileID.getDocwsid();
            }
        }

        if (tasks.containsKey(groupId) && cloudUserAuth != null) {
            Map<String, List<String>> map = tasks.get(groupId);
            if (map == null) {
                return;
            }
            String keyType = "";
            List<String> listPath = null;
            // Removes the type entry rather than reading it, so a group's list is consumed once: a
            // second call finds the inner map empty and returns at the null check below.
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                keyType = it.next();
                listPath = map.remove(keyType);
                break;
            }

            if (listPath == null) {
                return;
            }

            List<UploadJob> uploadJobs = new ArrayList<>();

            for (String fileMeta : listPath) {

                String sendFilePath = "";
                String apkfileName = null;
                // APK entries carry both the path and a display name, and a non-empty display name
                // overrides the file's own name below.
                if ("apkFile".equals(keyType)) {
                    ApkTransEntity apkTransEntity = new Gson().fromJson(fileMeta, new TypeToken<ApkTransEntity>() {
                    }.getType());
                    sendFilePath = apkTransEntity.getPath();
                    apkfileName = apkTransEntity.getName();
                } else {
                    sendFilePath = fileMeta;
                }

                File file = new File(sendFilePath);
                // Missing paths and directories are skipped silently, so for a list of 3 paths
                // with 1 missing, 2 jobs are sent while getSendCount had reported 3.
                if (file.exists() && !file.isDirectory()) {
                    UploadRequest request = new UploadRequest();
                    if (TextUtils.isEmpty(apkfileName)) {
                        request.setName(file.getName());
                    } else {
                        request.setName(apkfileName);
                    }
                    request.setSource(sendFilePath);
                    request.setSize(file.length());
                    request.setFileSize(file.length());
                    request.setTarget(tartgetPath);
                    // Each file gets a fresh unique id, which is reused as the UploadJob's task
                    // id.
                    request.setTaskId(GenerateUniqueId.getGuid());
                    uploadJobs.add(new UploadJob(request.getTaskId(), cloudUserAuth, request));
                }
            }

            // Called even when every entry was skipped and the list is empty.
            CloudClientManager.getInstance().upload(uploadJobs);
        }

    }

    public void removeByTaskId(String taskId) {
        tasks.remove(taskId);
    }
}
