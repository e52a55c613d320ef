/*
 * Forwards package-added and package-removed broadcasts to the CallBack given at construction,
 * passing the intent's data URI. For the install, restart, change and replace actions it shows a
 * short toast that names the package instead. Any other action matches no case and is ignored.
 */
package com.zenrivio.anytrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenrivio.anytrans.widget.ToastUIView;

public class AppInstallReceiver extends BroadcastReceiver {
    private CallBack callBack;

    public AppInstallReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                // The callback may be null; added and removed packages are then ignored.
                if (callBack!=null)
                callBack.install(intent.getData());
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (callBack!=null)
                callBack.uninstall(intent.getData());
                break;
            case Intent.ACTION_PACKAGE_INSTALL:
                // The toast text is the Chinese prefix followed by the intent's full data string,
                // such as a package: URI.
                ToastUIView.makeText(context, "应用在安装:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;
            case Intent.ACTION_PACKAGE_RESTARTED:
                ToastUIView.makeText(context, "应用被重启:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;

            case Intent.ACTION_PACKAGE_CHANGED:

                ToastUIView.makeText(context, "应用被更改:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;

            case Intent.ACTION_PACKAGE_REPLACED:
                ToastUIView.makeText(context, "应用被替换:" + intent.getDataString(), Toast.LENGTH_SHORT).show();


                break;
        }
    }


    /**
     * Gets the package URI from the intent for each add or remove; that URI may be null if the
     * intent carries no data.
     */
    public interface CallBack {
        void install(Uri uri);

        void uninstall(Uri uri);
    }

}
