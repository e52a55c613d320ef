/*
 * Confirm/cancel dialog with a title. It is used either by building it empty and calling a
 * setDialog overload, or through the full constructor, which binds the views and shows the dialog
 * at once. The two paths inflate different layouts: securitycode_dialog_layout for the empty
 * constructor and dialog_select for the full one. Clicks go through onClick to a CallBack, and
 * confirm receives the text of the content view.
 */
package com.zenrivio.anytrans.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anytrans.R;

public class SecuritycodeDialog extends Dialog implements View.OnClickListener {

    /**
     * Read by show to check the activity; only setDialog and the full constructor assign it, so
     * one of them must run before show.
     */
    private Context        context;
    private CallBack       callBack;

    public SecuritycodeDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.securitycode_dialog_layout);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the localized cancel and confirm strings as button labels.
     */
    public void setDialog(Context context, CallBack callBack, String title) {
        setDialog(context, callBack, title, context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    public void setDialog(Context context, CallBack callBack, String title, String cancel, String confirm) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        // A null cancel label hides the cancel button, which leaves a single-button dialog.
        if (cancel != null) {
            ((TextView) findViewById(R.id.cancel)).setText(cancel);
        } else {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirm);
        // Binding ends by showing, so each setDialog call also displays the dialog.
        this.show();
    }

    /**
     * Same as the String overload, except the title is a string resource id.
     */
    public void setDialog(Context context, CallBack callBack, int title, String cancel, String confirm) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        if (cancel != null) {
            ((TextView) findViewById(R.id.cancel)).setText(cancel);
        } else {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirm);
        this.show();
    }

    public SecuritycodeDialog(Context context, CallBack callBack, String title, String content) {
        this(context, callBack, title, content, context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    public SecuritycodeDialog(Context context, CallBack callBack, String title, String content, String cancel,
                              String confirm) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_select);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        if (cancel != null) {
            ((TextView) findViewById(R.id.cancel)).setText(cancel);
        } else {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirm);
        this.show();
    }

    public void disMissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * Only outside-touch dismissal changes; super.setCancelable is not called, so back-key
     * handling keeps the Dialog's own setting.
     */
    @Override
    public void setCancelable(boolean flag) {
        this.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void onClick(View v) {
        // With no callback, a click on either button just closes the dialog.
        if (callBack == null) {
            this.dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.cancel:
                callBack.cancel(v);
                this.dismiss();

                break;
            case R.id.confirm:
                this.dismiss();
                // Dismissing does not clear the views, so the content text can still be read after
                // it; the layout must contain R.id.content.
                String content = ((TextView) findViewById(R.id.content)).getText().toString();
                callBack.confirm(content);
                break;
            default:
        }
        // Runs after every click, including ids the switch does not handle.
        this.dismiss();
    }

    @Override
    public void show() {
        // Showing is skipped if the dialog is already visible or the activity is finishing, and
        // either case dismisses it instead. The cast requires the context to be an Activity.
        if (!this.isShowing() && !(((Activity) context).isFinishing())) {
            super.show();
        } else {
            dismiss();
        }
    }

    public interface CallBack {
        void confirm(String content);

        void cancel(View view);
    }
}
