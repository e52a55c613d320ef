/*
 * Routes AppAuth authorization requests into an in-app web view instead of a browser tab, keeping
 * AppAuth's own flow around it. The constructor installs a connection builder for token calls.
 * getAuthorizationRequestIntent builds a view intent through prepareAuthorizationRequestIntent and
 * wraps it for AuthorizationManagementActivity. Once dispose has run, building a request intent
 * throws.
 */
package com.zenrivio.anytrans.servicecenter.cloudservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.internal.Logger;

/**
 * AppAuth service variant that opens the authorization request in this app's CloudWebViewActivity.
 * The customTabsIntent argument is never used to build the result. Token requests go over https,
 * or over plain http to a server on this device's loopback address.
 */
public class CompatibleAuthorizationService extends AuthorizationService {
    private Context mContext;

    /**
     * Set on the first dispose call and never cleared; prepareAuthorizationRequestIntent checks it
     * before building anything.
     */
    private boolean mDisposed = false;

    public CompatibleAuthorizationService(Context context) {
        super(context, new AppAuthConfiguration.Builder().setConnectionBuilder(uri ->
                "http".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost())
                        ? (java.net.HttpURLConnection) new java.net.URL(uri.toString()).openConnection()
                        : DefaultConnectionBuilder.INSTANCE.openConnection(uri)).build());
        mContext = context;
    }

    @Override
    @MainThread
    public Intent getAuthorizationRequestIntent(@NonNull AuthorizationRequest request,
                                                @NonNull CustomTabsIntent customTabsIntent) {
        Intent intent = prepareAuthorizationRequestIntent(request, customTabsIntent);
        // The view intent is handed to AppAuth's management activity, which launches it and
        // handles the completion for the caller.
        return AuthorizationManagementActivity.createStartForResultIntent(
                mContext,
                request,
                intent);
    }

    @Override
    public void dispose() {
        // The parent dispose runs on every call; only the flag update is skipped after the first.
        super.dispose();
        if (mDisposed) {
            return;
        }
        mDisposed = true;
    }

    private Intent prepareAuthorizationRequestIntent(
            @NonNull AuthorizationRequest request,
            @NonNull CustomTabsIntent customTabsIntent) {

        if (mDisposed) {
            throw new IllegalStateException(
                    "Service has been disposed and rendered inoperable");
        }
        Uri requestUri = request.toUri();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(mContext.getPackageName(),mContext.getPackageName() + ".view.activity.CloudWebViewActivity");
        // Sets the URI and the type in one call, since setData and setType each clear the other.
        intent.setDataAndType(requestUri,"anytrans/cloud");
        // Logs only the endpoint, not the full request URI with its query parameters.
        Logger.debug("Initiating authorization request to %s",
                request.configuration.authorizationEndpoint);
        return intent;
    }
}
