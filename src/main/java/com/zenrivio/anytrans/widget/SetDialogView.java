/*
 * Confirm/cancel dialog built on the dialog_select layout, with title and content text. It is set
 * up either by a constructor that binds the views and shows at once, or by the empty constructor
 * followed by a setDialog overload. Clicks on cancel or confirm go to a CallBack that receives the
 * clicked view, and the dialog closes after either. show catches and logs any exception thrown by
 * Dialog.show.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class SetDialogView extends Dialog implements View.OnClickListener {
    /**
     * Log tag built from the fully qualified class name.
     */
    private final String TAG = SetDialogView.class.getName();
    private Context  context;
    private CallBack callBack;

    /**
     * Only inflates the layout. No button has a listener and nothing is shown until a setDialog
     * overload runs.
     */
    public SetDialogView(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_select);
        this.setCanceledOnTouchOutside(false);
    }

    public SetDialogView(Context context, CallBack callBack, String title, String content, String cancel,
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
        // A null cancel label hides the cancel button, which leaves only confirm.
        if (cancel != null) {
            ((TextView) findViewById(R.id.cancel)).setText(cancel);
        } else {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirm);
        show();
    }

    /**
     * Uses the localized cancel and confirm strings as button labels.
     */
    public void setDialog(Context context, CallBack callBack, String title, String content) {
        setDialog(context, callBack, title, content, context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    public void setDialog(Context context, CallBack callBack, String title, String content, String cancel, String confirm) {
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
        show();
    }

    /**
     * Title and content are string resource ids here, while the button labels stay plain strings.
     */
    public void setDialog(Context context, CallBack callBack, int title, int content, String cancel, String confirm) {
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
        show();
    }

    public SetDialogView(Context context, CallBack callBack, String title, String content) {
        this(context, callBack, title, content, context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    public void disMissDialog() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * Only outside-touch dismissal changes; back-key handling keeps the Dialog's own setting.
     */
    @Override
    public void setCancelable(boolean flag) {
        this.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void onClick(View v) {
        // With no callback, any click simply closes the dialog.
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
                // confirm gets the clicked view, not any text from the dialog.
                callBack.confirm(v);
                break;
            default:
        }
        // Every click ends with the dialog dismissed, even for ids the switch does not list.
        this.dismiss();
    }

    @Override
    public void show() {

        // Any exception from Dialog.show, such as a window token that is no longer valid, is
        // logged at debug level and the dialog stays hidden.
        try {
            super.show();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "Leaked Window:" + e.getMessage());
        }
    }

    public interface CallBack {
        void confirm(View view);

        void cancel(View view);
    }
}
