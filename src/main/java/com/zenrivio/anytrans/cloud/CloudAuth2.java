/*
 * Runs the OAuth authorization-code flow with AppAuth for one cloud described by a
 * CloudClientConfig. authConfig builds the request. doAuthorization turns it into an intent and
 * starts it for a result from an Activity or a Fragment under the caller's request code.
 * exchangeAuthorizationCode later trades the returned response for tokens and passes them on as a
 * CloudUserAuth. Each method creates its own AuthorizationService and disposes it once it has what
 * it needs.
 */
package com.zenrivio.anytrans.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.servicecenter.cloudservice.CompatibleAuthorizationService;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import misavik.basicmodel.CloudClientConfig;
import misavik.basicmodel.CloudUserAuth;

public class CloudAuth2 {

    private static String TAG = CloudAuth2.class.getName();
    private CloudClientConfig cloudClientConfig;

    public CloudAuth2(CloudClientConfig config) {
        cloudClientConfig = config;
    }

    /**
     * build request
     */
    public AuthorizationRequest authConfig() {
        // Stays null if any step throws, for example while parsing an endpoint or building the
        // request; the doAuthorization methods treat null as a reason not to start.
        AuthorizationRequest authRequest = null;
        try {
            AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                    Uri.parse(cloudClientConfig.getAuthorizationEndpoint()),  // authorization endpoint
                    Uri.parse(cloudClientConfig.getTokenEndpoint())); //token endpoint

            Uri redirecturi = Uri.parse(cloudClientConfig.getRedirectUrl());

            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    cloudClientConfig.getClient_id(),
                    "code",
                    redirecturi);

            // For the dropbox tag the code verifier is cleared, so the request carries no PKCE
            // challenge and the later token exchange sends no verifier.
            if ("dropbox".equals(cloudClientConfig.getCloudTag())) {
                builder.setCodeVerifier(null);
            }

            authRequest = builder.setScope(cloudClientConfig.getScope()).build();

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "build authRequest ex:" + e.getMessage());
        }
        return authRequest;
    }


    /**
     * start for authorization
     */
    public void doAuthorization(Context context, int request_code) {
        //create AuthorizationService by context
        AuthorizationService authService = new CompatibleAuthorizationService(context);

        AuthorizationRequest authRequest = authConfig();
        if (authRequest==null){
            authService.dispose();
            return;
        }
        // The service is disposed as soon as the intent exists, because only the intent is used
        // after this point. The context must be an Activity, or the cast below fails.
        Intent intent = authService.getAuthorizationRequestIntent(authRequest);
        authService.dispose();
        ((Activity)context).startActivityForResult(intent, request_code);
    }

    /**
     * start for authorization
     */
    public void doAuthorization(Fragment fragment, int request_code) {

        //create AuthorizationService by context
        AuthorizationService authService = new CompatibleAuthorizationService(fragment.getContext());

        AuthorizationRequest authRequest = authConfig();
        if (authRequest==null){
            authService.dispose();
            return;
        }
        Intent intent = authService.getAuthorizationRequestIntent(authRequest);
        authService.dispose();

        fragment.startActivityForResult(intent, request_code);
    }

    public void exchangeAuthorizationCode(Context context, AuthorizationResponse response , IConsumer<CloudUserAuth> consumer){
        // A null response, as when the result intent held no authorization response, ends the call
        // here without invoking consumer.
        if (response == null || context == null) {
            return;
        }
        AuthorizationService authorizationService = new CompatibleAuthorizationService(context);
        // The exchange runs asynchronously, and the service is disposed inside the callback once
        // the token request has finished.
        authorizationService.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, ex) -> {
            authorizationService.dispose();
            // consumer receives the access and refresh tokens, tagged with this config's cloud
            // tag, only on success; on an error only the stack trace is printed.
            if (ex == null) {
                if (consumer != null) {
                    consumer.accept(new CloudUserAuth( cloudClientConfig.getCloudTag(), tokenResponse.accessToken, tokenResponse.refreshToken));
                }
            } else {
                ex.printStackTrace();
            }
        });
    }
}
