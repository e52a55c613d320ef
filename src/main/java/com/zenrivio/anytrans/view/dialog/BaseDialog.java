/*
 * Builds a two-button confirm dialog from the exit_transmission_dialog layout, with content,
 * cancel and confirm texts. The texts come from plain strings or from string resource ids. Cancel
 * only dismisses the dialog. Confirm runs the handleClick consumer with the clicked view and then
 * always dismisses. The text view fields are filled only inside showDialog, so their getters
 * return null before the first call.
 */
package com.zenrivio.anytrans.view.dialog;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class BaseDialog {
    private static final String TAG = BaseDialog.class.getCanonicalName();
    private Context mContext;
    private String strCancel;
    private String strConfirm;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvContent;
    private String strContent;
    /**
     * Receives the confirm view when confirm is tapped; null means confirm only dismisses.
     */
    private IConsumer<View> handleClick;
    private AlertDialog dialog;

    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public void setTvCancel(TextView tvCancel) {
        this.tvCancel = tvCancel;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }

    public void setTvConfirm(TextView tvConfirm) {
        this.tvConfirm = tvConfirm;
    }

    /**
     * This constructor sets no context or texts, and showDialog inflates with mContext, so a
     * context-taking constructor is needed to show the dialog.
     */
    public BaseDialog(IConsumer<View> handleClick) {
        this.handleClick = handleClick;
    }

    public void setHandleClick(IConsumer<View> handleClick) {
        this.handleClick = handleClick;
    }

    public BaseDialog(Context context) {
        this.mContext = context;
    }

    public BaseDialog(Context context, String strContent, String strCancel, String strConfirm) {
        this.mContext = context;
        this.strContent = strContent;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    /**
     * Resource ids are resolved at once, so an invalid id throws here rather than in showDialog.
     */
    public BaseDialog(Context mContext, int strContent, int strCancel, int strConfirm) {
        this.mContext = mContext;
        this.strContent = mContext.getString(strContent);
        this.strCancel = mContext.getString(strCancel);
        this.strConfirm = mContext.getString(strConfirm);
    }

    /**
     * Each call inflates a new view and replaces the text view fields and the dialog, so a second
     * call leaves the previous dialog's views unreachable through the getters.
     */
    public void showDialog(boolean cancelable) {
        View view = View.inflate(mContext, R.layout.exit_transmission_dialog, null);
        tvContent = view.findViewById(R.id.tv_ensuredelete);
        tvContent.setText(strContent);
        tvCancel = view.findViewById(R.id.bt_cancel);
        tvCancel.setText(strCancel);
        tvConfirm = view.findViewById(R.id.bt_delete);
        tvConfirm.setText(strConfirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        dialog = builder.create();

        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tvConfirm.setOnClickListener(v -> {
            // An exception from the handler is logged and swallowed, and finally dismisses the
            // dialog even when the handler throws.
            try {
                if (handleClick != null) {
                    handleClick.accept(v);
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG,"hanlder click ex:"+e.getMessage());
            }finally {
             dialog.dismiss();
            }
        });
        // With false, the back key does not dismiss the dialog and only the two buttons close it.
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
