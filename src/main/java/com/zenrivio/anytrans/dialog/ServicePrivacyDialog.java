/*
 * Shows a centered dialog that cannot be closed with the back key or an outside tap, and whose
 * text links to the privacy and terms pages. The text is built by putting two anchor tags into a
 * localized string and rendering it as HTML. The constructor sets the layout, wires the buttons,
 * then sets up the window and fills in the text. Pressing OK stores true in preferences under
 * "privacy".
 */
package com.zenrivio.anytrans.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.SavePreference;

public class ServicePrivacyDialog extends Dialog {
    private Context context;

    public ServicePrivacyDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.dialog_service_privacy);
        // Must be assigned before initData runs at the end of the constructor, because initData
        // writes the rendered text into this view.
        descriptionTextView = findViewById(R.id.description_text_view);
        findViewById(R.id.ok_button).setOnClickListener(view -> {
            // OK saves acceptance before dismissing, while Cancel only dismisses, so a cancelled
            // dialog leaves the "privacy" preference unchanged.
            SavePreference.save(getContext(), "privacy", true);
             dismiss();
        });
        findViewById(R.id.cancel_button).setOnClickListener(view -> dismiss());
        initDialog();
        initData();
    }

    private TextView descriptionTextView;

    private void initData() {
        // Back-key and outside-tap dismissal are turned off, so the two buttons are the only way
        // out.
        setCancelable(false);
        String privacyLink = getContext().getString(R.string.Service_And_Privacy_URL_Privacy);
        String privacyLinkUrl = getContext().getString(R.string.URL_Privacy);
        String serviceLink = getContext().getString(R.string.Service_And_Privacy_URL_Service);
        String termsLinkURL = getContext().getString(R.string.URL_Terms);

        // Each replaceFirst takes the earliest remaining XXXX, so the first placeholder in the
        // string becomes the privacy link and the second becomes the terms link.
        String description = getContext().getString(R.string.Service_And_Privacy_Description)
                .replaceFirst("XXXX", "<a href=\"" + privacyLinkUrl + "\">" + privacyLink + "</a>")
                .replaceFirst("XXXX", "<a href=\"" + termsLinkURL + "\">" + serviceLink + "</a>");

        // The app name goes into both format arguments after the links are inserted, so the
        // description string must hold its format specifiers in that order.
        String realDescription = String.format(description, getContext().getString(R.string.app_name), getContext().getString(R.string.app_name));
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionTextView.setText(Html.fromHtml(realDescription, Html.FROM_HTML_MODE_LEGACY));
        } else {
            descriptionTextView.setText(Html.fromHtml(realDescription));
        }
        // 使TextView里面的链接未点击时是蓝色，且有下划线，点击后可以跳转
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initDialog() {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localWindow.setGravity(Gravity.CENTER);
        // Clearing the decor view's padding lets the layout reach the window edges.
        localWindow.getDecorView().setPadding(0, 0, 0, 0);
        localWindow.setAttributes(localLayoutParams);
    }
}
