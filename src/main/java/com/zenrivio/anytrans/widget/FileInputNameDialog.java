/*
 * Shows a modal rename dialog. Its edit field starts with the old name, and the part before the
 * last dot is preselected. When OK is pressed, the entered text goes to a callback. The field,
 * delete-button, cancel and OK listeners all share the one EditText and Dialog captured by the
 * lambdas. The dialog closes on cancel or when the callback returns true, and stays open with a
 * red border when the input is blank or rejected.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IFunction;

public class FileInputNameDialog {

    /**
     * rules become the field's input filters, resId is the title text and hintResId the hint.
     * callBack receives the entered name and returns whether to close. If callBack is null, OK
     * with non-blank text leaves the dialog open and does nothing.
     */
    public static void start(Context context, InputFilter[] rules, int resId, String oldName, int hintResId, IFunction<String, Boolean> callBack) {

        Dialog dialog = new Dialog(context, R.style.custom_dialog);

        dialog.setContentView(R.layout.rename_layout);

        dialog.getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);

        TextView title = dialog.findViewById(R.id.title);
        title.setText(resId);

        EditText editText = dialog.findViewById(R.id.rename_edit);
        editText.setFilters(rules);
        editText.setHint(hintResId);
        editText.setText(oldName);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogMessagerUtil.debug(getClass(), "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogMessagerUtil.debug(getClass(), "onTextChanged");
                // The delete icon shows only while the field has text, and the border switches to
                // the red stroke as soon as it becomes empty.
                dialog.findViewById(R.id.edit_delete).setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                editText.setBackgroundResource(editText.getText().length() > 0 ? R.drawable.stroke_edit_5dp : R.drawable.stroke_edit_red_5dp);

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogMessagerUtil.debug(getClass(), "afterTextChanged");
            }
        });

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Gaining focus hides the delete button entirely (GONE, not INVISIBLE) and clears
                // the hint. Losing focus restores neither.
                dialog.findViewById(R.id.edit_delete).setVisibility(View.GONE);
                editText.setHint("");
            }
        });
        editText.setSelectAllOnFocus(true);

        // Preselect the name part without the extension
        if (editText.getText().toString().contains(".")) {
            // Focus is requested before setting the selection so the highlighted range is visible
            // when the dialog opens.
            setEditFocus(editText);
            // Selects from the start up to the last dot, so "report.final.pdf" (last dot at index
            // 12) highlights "report.final" and typing replaces only that part.
            Selection.setSelection(editText.getText(), 0, editText.getText().toString().lastIndexOf("."));
        }


        dialog.findViewById(R.id.edit_delete).setOnClickListener(v -> {
            if (editText.getText().toString().contains(".")) {
                // Keep only the extension
                editText.setText(editText.getText().toString().substring(editText.getText().toString().lastIndexOf(".")));
                editText.setSelection(0);
            } else {
                editText.setText("");
                editText.setHint("");
            }
        });


        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            // Whitespace-only input such as "   " is cleared and marked red without calling the
            // callback.
            if (editText.getText().toString().trim().length() <= 0) {
                editText.setText("");
                editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                return;
            }
            if (callBack != null) {
                // The callback gets the untrimmed text, so leading or trailing spaces of a
                // non-blank name are passed through.
                if (callBack.apply(editText.getText().toString())) {
                    dialog.dismiss();
                } else {
                    editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                }
            }
        });

        dialog.show();


    }

    private static void setEditFocus(EditText text) {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
    }
}
