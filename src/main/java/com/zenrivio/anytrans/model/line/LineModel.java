/*
 * Serves two requests, chosen by the "method" parameter, for turning line.ab in the app's media
 * folder into line.tar. unpackline checks the file and password and claims the shared
 * MainApplication.lineUnpacking flag under a class lock. It then starts a worker thread that runs
 * Main.main and replies at once. unpacklinestatus reads lineUnpacking and lineUnpackSuccess to
 * report progress, so clients poll it after starting an unpack. Any other method yields a null
 * response.
 */
package com.zenrivio.anytrans.model.line;

import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.unpack.UnPackRequestBean;
import com.zenrivio.anytrans.model.unpack.UnPackStatusBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;

import org.nick.abe.Main;

public class LineModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    @Override
    public ResponseData branch(RequestData requestData) {
        String action = requestData.getParameters().get("method");
        switch (action) {
            case "unpackline":
                return unpackline(requestData);
            case "unpacklinestatus": {
                return unpacklinestatus(requestData);
            }
        }
        return null;
    }

    private ResponseData unpacklinestatus(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        UnPackStatusBean unPackStatusBean = new UnPackStatusBean();
        // 403 while a worker runs; otherwise 200 if lineUnpackSuccess is set and 405 if not.
        unPackStatusBean.setStatus(MainApplication.lineUnpacking ? 403 : MainApplication.lineUnpackSuccess ? 200 : 405);
        unPackStatusBean.setMessage(MainApplication.lineUnpacking ? "unpacking..." : MainApplication.lineUnpackSuccess ? "unpack success" : "unpack failed");
        String json = FastTransJson.toJson(unPackStatusBean);
        responseData.createJson(json);
        return responseData;
    }

    private ResponseData unpackline(RequestData requestData) {
        UnPackRequestBean unPackRequestBean = FastTransJson.fromToJson(requestData.getJson(), UnPackRequestBean.class);
        ResponseData responseData = new ResponseData();
        UnPackStatusBean unPackStatusBean = new UnPackStatusBean();
        // Arguments for Main.main in order are the command "unpack", the input .ab path, the
        // output .tar path and the password; the empty slots are filled below.
        String[] args = new String[]{"unpack", "", "", ""};
        // The folder is <external storage>/Android/media/<package name>/, created if missing, with
        // a trailing slash so file names can be appended directly.
        String path = String.format("%s/Android/media/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), MainApplication.getContext().getPackageName());
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        args[1] = String.format("%s%s", path, "line.ab");
        File file = new File(args[1]);
        if (!file.exists()) {
            unPackStatusBean.setStatus(401);
            unPackStatusBean.setMessage("line.ab not found!");
            String json = FastTransJson.toJson(unPackStatusBean);
            responseData.createJson(json);
            return responseData;
        }
        args[2] = String.format("%s%s", path, "line.tar");
        if (unPackRequestBean == null || TextUtils.isEmpty(unPackRequestBean.getPassword())) {
            unPackStatusBean.setStatus(402);
            unPackStatusBean.setMessage("please put password!");
            String json = FastTransJson.toJson(unPackStatusBean);
            responseData.createJson(json);
            return responseData;
        }
        args[3] = unPackRequestBean.getPassword();
        // Checking and setting the flag under the class lock lets only one request start a worker;
        // a second concurrent call gets 403.
        synchronized (LineModel.class) {
            if (MainApplication.lineUnpacking) {
                unPackStatusBean.setStatus(403);
                unPackStatusBean.setMessage("unpacking...");
                String json = FastTransJson.toJson(unPackStatusBean);
                responseData.createJson(json);
                return responseData;
            }
            MainApplication.lineUnpacking = true;
            // Clearing success here makes a failed run report 405 rather than an earlier run's
            // success.
            MainApplication.lineUnpackSuccess = false;
        }
        Thread thread = new Thread(() -> {
            try {
                MainApplication.lineUnpacking = true;
                File unpackFile = new File(args[2]);
                // Any old line.tar is deleted first, so its existence after Main.main reflects
                // this run only.
                unpackFile.delete();
                Main.main(args);
                MainApplication.lineUnpackSuccess = unpackFile.exists();
            } finally {
                // Cleared in finally, so an exception during the unpack still lets later requests
                // start a new run.
                MainApplication.lineUnpacking = false;
            }
        });
        thread.start();
        unPackStatusBean.setMessage("unpacking...");
        // Status 200 here only means the worker was started; the outcome comes from
        // unpacklinestatus.
        unPackStatusBean.setStatus(200);
        String json = FastTransJson.toJson(unPackStatusBean);
        responseData.createJson(json);
        return responseData;
    }
}
