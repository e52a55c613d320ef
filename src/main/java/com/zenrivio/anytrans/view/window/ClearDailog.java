/*
 * Builds and immediately shows a confirmation dialog from the transfer_clear_dialog layout,
 * displayed through SetDialogView. Cancel only closes it; delete closes it and then passes the
 * check box state to the caller's consumer, so the caller decides what to clear.
 */
package com.zenrivio.anytrans.view.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import com.zenrivio.anytrans.widget.CheckBox;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class ClearDailog {

    private TextView tvCancel;
    private TextView tvDelete;
    private CheckBox deleteFile;

    public ClearDailog(Context context, IConsumer<Boolean> iConsumer) {

        View v = LayoutInflater.from(context).inflate(R.layout.transfer_clear_dialog, null);
        SetDialogView setDialogView = new SetDialogView(v, context);
        // With false the dialog cannot be closed by back or outside taps, so only the two buttons
        // close it; its width becomes 77% of the screen width.
        setDialogView.show(false, 0.77f, 0.328f);
        tvCancel = v.findViewById(R.id.cancel);
        tvDelete = v.findViewById(R.id.delete);
        deleteFile = v.findViewById(R.id.check_box);
        // Each click flips the checked state, which is read only when delete is pressed.
        deleteFile.setOnClickListener(view -> deleteFile.setChecked(!deleteFile.isChecked()));

        tvCancel.setOnClickListener(view -> {
            setDialogView.dismiss();
        });

        tvDelete.setOnClickListener(view -> {
            setDialogView.dismiss();
            if (iConsumer != null) {
                iConsumer.accept(deleteFile.isChecked());
            }
        });
    }
}
