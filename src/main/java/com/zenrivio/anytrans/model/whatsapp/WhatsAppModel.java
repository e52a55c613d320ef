package com.zenrivio.anytrans.model.whatsapp;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.WhatsAppMessage;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.BuildFileMeta;
import com.zenrivio.anytrans.model.file.FileModel;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.model.unpack.UnPackRequestBean;
import com.zenrivio.anytrans.model.unpack.UnPackStatusBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.nick.abe.Main;

/**
 * WhatsApp on the phone for a desktop client: which WhatsApp apps are installed, its media
 * (the old folder /WhatsApp/Media and the one since 2022 under Android/media), media and Google
 * backup uploads (saved where CreateAlbum says), the phone's contacts, and the Android backup
 * file whatsapp.ab that the client has the phone unpack into whatsapp.tar, as LineModel does
 * for line.ab.
 */
public class WhatsAppModel extends BaseModel {

    /**
     * WhatsApp, WhatsApp Business and the modified WhatsApp whose provider the restore writes
     * through.
     */
    static final String[] PACKAGES = {"com.whatsapp", "com.whatsapp.w4b", "com.fwhatsapp"};

    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
        if (method == null) {
            return null;
        }
        switch (method) {
            case "load":
                return backup(data);
            case "whatsapptype":
                return whatsappType();
            case "whatsappisbackup":
                return isBackup();
            case "whatsappmedialist":
                return mediaList(legacyMediaFolder());
            case "whatsapp2022medialist":
                return mediaList(mediaFolder());
            case "newwhatsappmedialist":
            case "googlebackupinsert":
                return uploaded(data);
            case "checkexistmedialist":
                return checkExistMediaList(data);
            case "whatsappcontact":
                return contacts();
            case "buildwhatsappcontacts":
                return buildContacts(data);
            case "buildwhatsappmediadata":
                return buildMediaData();
            case "checkwhatsappstoragepermmsion":
                return checkStoragePermission();
            case "checkwhatsapprestore":
                return checkRestore();
            case "unpackwhatsapp":
                return unpack(data);
            case "unpackwhatsappstatus":
                return unpackStatus();
        }
        return null;
    }

    /**
     * The folder that takes whatsapp.ab and the unpacked whatsapp.tar.
     */
    private static String backupFolder() {
        return String.format("%s/Android/media/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(),
                MainApplication.getContext().getPackageName());
    }

    private static File legacyMediaFolder() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
    }

    private static File mediaFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media");
    }

    /**
     * Streams the unpacked backup whatsapp.tar.
     */
    private ResponseData backup(RequestData data) {
        File tar = new File(backupFolder(), "whatsapp.tar");
        if (!tar.isFile()) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        data.getParameters().put("path", tar.getAbsolutePath());
        return new FileModel().exportFile(data);
    }

    private ResponseData whatsappType() {
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        List<String> installed = new ArrayList<>();
        for (String packageName : PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return json(installed);
    }

    private ResponseData isBackup() {
        File ab = new File(backupFolder(), "whatsapp.ab");
        return status(ab.isFile() && ab.length() > 0 ? 200 : 401,
                ab.isFile() && ab.length() > 0 ? "whatsapp.ab found" : "whatsapp.ab not found!");
    }

    private ResponseData mediaList(File folder) {
        List<FileMetaData> files = new ArrayList<>();
        collect(folder, files);
        ResponseListData<FileMetaData> list = new ResponseListData<>();
        list.setDataList(files);
        list.setStart(-1L);
        return json(list);
    }

    private void collect(File folder, List<FileMetaData> into) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        BuildFileMeta buildFileMeta = new BuildFileMeta();
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, into);
            } else if (!child.getName().startsWith(".")) {
                FileMetaData meta = buildFileMeta.getFileMetaData(child.getAbsolutePath());
                if (meta != null) {
                    into.add(meta);
                }
            }
        }
    }

    /**
     * The file the server saved at "target". A file written through WhatsApp's provider is not
     * readable here, so only its path is confirmed.
     */
    private ResponseData uploaded(RequestData data) {
        String target = data.getParameters().get("target");
        ResponseData responseData = new ResponseData();
        if (TextUtils.isEmpty(target)) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        if (target.startsWith("/data/data/com.fwhatsapp")) {
            return status(200, target);
        }
        FileMetaData meta = new BuildFileMeta().getFileMetaData(target);
        if (meta == null) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        new SyncFile().syncToDevice(target);
        return json(meta);
    }

    /**
     * The body lists paths below external storage, as the client sends them with
     * /newwhatsappmedialist; the reply keeps those already on the phone.
     */
    private ResponseData checkExistMediaList(RequestData data) {
        List<String> paths = FastTransJson.fromToListJson(data.getJson(), String.class);
        List<String> exist = new ArrayList<>();
        if (paths != null) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                String normal = path.replace("\\", "/");
                if (!normal.startsWith("/")) {
                    normal = "/" + normal;
                }
                if (!normal.contains("/../") && new File(root + normal).isFile()) {
                    exist.add(path);
                }
            }
        }
        return json(exist);
    }

    /**
     * The phone's contacts with a number: name and number, for the client to name WhatsApp chats.
     */
    private ResponseData contacts() {
        List<WhatsAppContact> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new WhatsAppContact(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.permission(responseData, new Gson());
            return responseData;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json(contacts);
    }

    /**
     * Adds each contact of the body (name and number) to the phone, so that the restored chats
     * show names; the reply counts the contacts added.
     */
    private ResponseData buildContacts(RequestData data) {
        List<WhatsAppContact> contacts = FastTransJson.fromToListJson(data.getJson(), WhatsAppContact.class);
        int added = 0;
        if (contacts != null) {
            for (WhatsAppContact contact : contacts) {
                if (contact == null || TextUtils.isEmpty(contact.getNumber())) {
                    continue;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                        .build());
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getNumber())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
                try {
                    MainApplication.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    added++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return status(200, String.valueOf(added));
    }

    /**
     * Scans the restored WhatsApp media into the media store; the reply counts the files.
     */
    private ResponseData buildMediaData() {
        List<FileMetaData> files = new ArrayList<>();
        collect(legacyMediaFolder(), files);
        collect(mediaFolder(), files);
        SyncFile syncFile = new SyncFile();
        for (FileMetaData file : files) {
            syncFile.syncToDevice(file.getFileId());
        }
        return status(200, String.valueOf(files.size()));
    }

    private ResponseData checkStoragePermission() {
        Context context = MainApplication.getContext();
        boolean granted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            granted = Environment.isExternalStorageManager();
        } else {
            granted = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return status(granted ? 200 : 401, granted ? "granted" : "no permission");
    }

    /**
     * Whether the restored files have all been written through WhatsApp's provider.
     */
    private ResponseData checkRestore() {
        EventBusSendMsg.post(new WhatsAppMessage());
        return status(MainApplication.copyWhatsAppOver ? 200 : 403,
                MainApplication.copyWhatsAppOver ? "restore over" : "restoring...");
    }

    private ResponseData unpackStatus() {
        UnPackStatusBean unPackStatusBean = new UnPackStatusBean();
        unPackStatusBean.setStatus(MainApplication.whatsappUnpacking ? 403 : MainApplication.whatsappUnpackSuccess ? 200 : 405);
        unPackStatusBean.setMessage(MainApplication.whatsappUnpacking ? "unpacking..." : MainApplication.whatsappUnpackSuccess ? "unpack success" : "unpack failed");
        return json(unPackStatusBean);
    }

    private ResponseData unpack(RequestData data) {
        UnPackRequestBean unPackRequestBean = FastTransJson.fromToJson(data.getJson(), UnPackRequestBean.class);
        String path = backupFolder();
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        String[] args = new String[]{"unpack", path + "whatsapp.ab", path + "whatsapp.tar", ""};
        if (!new File(args[1]).exists()) {
            return status(401, "whatsapp.ab not found!");
        }
        if (unPackRequestBean == null || TextUtils.isEmpty(unPackRequestBean.getPassword())) {
            return status(402, "please put password!");
        }
        args[3] = unPackRequestBean.getPassword();
        // A request while an unpack runs is refused, so two never write the same tar.
        synchronized (WhatsAppModel.class) {
            if (MainApplication.whatsappUnpacking) {
                return status(403, "unpacking...");
            }
            MainApplication.whatsappUnpacking = true;
            MainApplication.whatsappUnpackSuccess = false;
        }
        Thread thread = new Thread(() -> {
            try {
                new File(args[2]).delete();
                Main.main(args);
                MainApplication.whatsappUnpackSuccess = new File(args[2]).exists();
            } finally {
                MainApplication.whatsappUnpacking = false;
            }
        });
        thread.start();
        return status(200, "unpacking...");
    }

    private ResponseData status(int status, String message) {
        UnPackStatusBean unPackStatusBean = new UnPackStatusBean();
        unPackStatusBean.setStatus(status);
        unPackStatusBean.setMessage(message);
        return json(unPackStatusBean);
    }

    private ResponseData json(Object object) {
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(object));
        return responseData;
    }
}
