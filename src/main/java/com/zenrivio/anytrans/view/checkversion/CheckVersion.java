/*
 * Asks a server whether a newer app version exists. On an HTTP 200 reply it parses the body as a
 * NewVersionModel and shows a NewVersionDialog. A shared instance comes from getInstance, which
 * also sets the context and the self-check flag that versionCheck later reads. versionCheck posts
 * the installed version name and a language code on an io thread, notifies any registered
 * ICheckVersion listener once the request returns, and passes the body to an observer on the main
 * thread. A non-200 reply during a self check shows a "no update" toast instead.
 */
package com.zenrivio.anytrans.view.checkversion;

import com.zenrivio.clientlib.ServerBase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.version.NewVersionModel;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.view.dialog.NewVersionDialog;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;

public class CheckVersion {
    private static final String TAG = CheckVersion.class.getName();
    /**
     * Static state shared by every caller: each getInstance call replaces the context and
     * self-check flag used by checks that run afterwards.
     */
    private static CheckVersion checkVersion=null;
    private static Context mContext;
    private static boolean selfCheck=false;
    private CheckVersion(){
    }
    public static synchronized CheckVersion getInstance(Context context,boolean selfCheck1){
        if(checkVersion==null){
            checkVersion=new CheckVersion();
        }
        // Assigned on every call, not only when the instance is first created, so the most recent
        // caller's context and flag win.
        selfCheck=selfCheck1;
        mContext=context;
        return checkVersion;
    }
    public void versionCheck(){
        BaseOberver<String> oberver=new BaseOberver<String>(){
            @Override
            public void onNext(String s) {
                // Empty bodies are ignored, and Gson parse failures are caught below, so a
                // malformed reply shows nothing.
                if(TextUtils.isEmpty(s)){
                    return;
                }
                try {
                    Gson gson=new Gson();
                    NewVersionModel newVersionModel=gson.fromJson(s,NewVersionModel.class);
                    if(newVersionModel==null){
                        return;
                    }
                    NewVersionDialog newVersionDialog=new NewVersionDialog(mContext,newVersionModel);
                    // The dialog can only be closed through its own controls, not by tapping
                    // outside it.
                    newVersionDialog.setCanceledOnTouchOutside(false);
                    newVersionDialog.showDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Errors from the request pipeline are dropped without any user feedback.
            @Override
            public void onError(Throwable e) {
            }
        };
        Observable<String> observable=Observable.create((ObservableEmitter<String> emitter) ->{
            HttpResponseData httpResponseData= getDataFromServer();
            // The listener runs here on the io thread, after the request finishes but before the
            // body is parsed, and it also runs when the request failed.
            if(iCheckVersion!=null){
                iCheckVersion.checkComplete();
            }
            // getDataFromServer returns null after an IOException; nothing is emitted then, so
            // neither the dialog nor the toast appears.
            if(httpResponseData==null){
                return;
            }
            if(httpResponseData.getCode()==200) {
                emitter.onNext(httpResponseData.getBody());
            }else{
                if(selfCheck) {
                    // This lambda runs on an io thread without a Looper, so a new thread prepares
                    // one to show the toast, and Looper.loop keeps that thread running afterwards.
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            ToastUIView.makeText(mContext, mContext.getResources().getString(R.string.about_noupdate), Toast.LENGTH_LONG).show();
                            Looper.loop();
                        }
                    }.start();
                }
            }
        });
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the dialog is created there.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oberver);
    }
    private HttpResponseData getDataFromServer(){
        // Form-encoded body; for example, version name 3.2.0 with a French locale gives
        // "platform=android&version=3.2.0&lang=fr".
        String body="platform=android&version="+getVersion()+"&lang="+getLang();
        HttpRequestData httpRequestData=new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://app-service.example") + "/api/version/check");
        httpRequestData.setBody(body);
        HttpResponseData httpResponseData=null;
        try {
            httpResponseData=HttpClient.getInstance().postFromUrl(httpRequestData);
        }catch (IOException ioException){
            ioException.printStackTrace();
        }
        return httpResponseData;
    }
    /**
     * Maps the default locale's language to one of seven supported codes; any other language, such
     * as "pt", falls back to "en".
     */
    public static String getLang(){
        Locale locale=Locale.getDefault();
        String lang="en";
        String language=locale.getLanguage();
        if(language.equals("en")){
            return "en";
        }
        if(language.equals("ja")){
            return "ja";
        }
        if(language.equals("fr")){
            return "fr";
        }
        if(language.equals("de")){
            return "de";
        }
        if(language.equals("es")){
            return "es";
        }
        if(language.equals("ar")){
            return "ar";
        }
        if(language.equals("zh")){
            return "zh";
        }
        return lang;
    }
    /**
     * Reads the installed versionName; any failure yields an empty string, which is then sent as
     * the version.
     */
    public String getVersion(){
        try {
            PackageManager pm = MainApplication.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(MainApplication.getContext().getPackageName(), 0);
            return pi.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Stores the listener on the shared instance, so it stays set for later checks until it is
     * replaced.
     */
    public void setICheckVersion(ICheckVersion iCheckVersion){
        this.iCheckVersion=iCheckVersion;
    }
    private ICheckVersion iCheckVersion;
    public interface ICheckVersion{
        void checkComplete();
    }
}
