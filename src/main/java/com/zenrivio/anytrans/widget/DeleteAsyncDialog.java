/*
 * A dialog in the custom_dialog style showing photo-deletion progress in a single text view that
 * callers update through setText.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;

public class DeleteAsyncDialog extends Dialog {
    private TextView deleteTv;
    public DeleteAsyncDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.manager_delete_photo_progress_dialog);
        deleteTv = findViewById(R.id.delete_photo_process_count_id);
    }

    /**
     * Passes length and total as strings into the two placeholders of the progress string, in that
     * order.
     */
    public void setText(int length, int total) {
        String message = StringUtils.format(getContext().getString(R.string.manager_photo_delete_progress),
                String.valueOf(length), String.valueOf(total));
        deleteTv.setText(message);
    }
}
