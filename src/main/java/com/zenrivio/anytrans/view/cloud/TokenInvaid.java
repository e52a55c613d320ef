/*
 * Shows a dialog telling the user that a cloud account's refresh token is no longer valid, naming
 * the cloud by its display title, and removes that account through CloudAuth2Manager when the user
 * confirms.
 */
package com.zenrivio.anytrans.view.cloud;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.widget.SetDialogView;

import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

public class TokenInvaid {
    public void refershTokenInvaid(Context context, CloudUserAuth auth) {
        // A null auth or an empty cloud tag shows nothing, since the title lookup needs the tag.
        if (auth == null || TextUtil.isEmpty(auth.getCloudTag())) {
            return;
        }
        String cloudName = context.getString(CloudDisplay.getTitle(auth.getCloudTag()));
        SetDialogView dialog = new SetDialogView(context);
        // The prompt's host (DialogActivity) closes with the prompt.
        if (context instanceof Activity) {
            dialog.setOnDismissListener(d -> ((Activity) context).finish());
        }
        dialog.setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {

                // Only confirm removes the account; cancel leaves it stored.
                CloudAuth2Manager.getInstance().removeInvaidRefreshTokenCloud(auth);
            }

            @Override
            public void cancel(View view) {

            }
        }, context.getString(R.string.cloud_auth_title), StringUtils.format(context.getString(R.string.cloud_refresh_invaid), cloudName), null, context.getString(R.string.known));
    }
}
