/*
 * Runs a feedback form with an email field and a message field. The send action builds an
 * ACTION_SEND email intent addressed to the support string and opens it through an app chooser.
 * The message becomes the body and the typed email address becomes the subject. Pressing Enter in
 * either field triggers the same send, and three background views pass taps on to the team label
 * or to one of the fields. A toast created here is cancelled when the activity pauses.
 */
package com.zenrivio.anytrans.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;

public class FeedBackActivity extends BaseActivity {
    private ImageButton ibReturn;
    private String fromAddress;
    private TextView tvSend;
    private TextView tvAnyTransTeam;
    private EditText etEmail;
    private EditText etContent;
    private View clickBg1;
    private View clickBg2;
    private View clickBg3;
    private String feedBackContent;
    private Toast toast;
    public static final String REGEX_EMAIL = "[a-zA-Z0-9._-]+@[a-z]+.[a-z]+";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findView();
        setListener();
    }

    /**
     * Must run after setContentView, since every lookup reads the feedback layout.
     */
    private void findView() {
        ibReturn = findViewById(R.id.ib_return);
        tvSend = findViewById(R.id.tv_send);
        tvAnyTransTeam = findViewById(R.id.tv_antrans_team);
        etEmail = findViewById(R.id.et_email);
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etContent = findViewById(R.id.et_content);
        clickBg1 = findViewById(R.id.click_bg1);
        clickBg2 = findViewById(R.id.click_bg2);
        clickBg3 = findViewById(R.id.click_bg3);
    }

    private void setListener() {
        ibReturn.setOnClickListener(view -> {
            finish();
        });
        tvSend.setOnClickListener(view -> {
            Intent data = new Intent(Intent.ACTION_SEND);
            // The rfc822 type limits the chooser to apps that handle email messages.
            data.setType("message/rfc822");
            // EXTRA_EMAIL takes a String array even for a single recipient.
            data.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.support_zenrivio)});
            // The body is the field's Editable as a CharSequence, not a String copy.
            data.putExtra(Intent.EXTRA_TEXT, etContent.getText());
            data.putExtra(Intent.EXTRA_SUBJECT, etEmail.getText().toString());
            // A chooser is shown on every send, so no default email app is fixed.
            startActivity(Intent.createChooser(data, "Select email application."));
        });
        tvAnyTransTeam.setOnClickListener(view -> {
            // The label switches between the team name and the support address, based on which
            // resource string it currently shows.
            if (tvAnyTransTeam.getText().toString().equals(getString(R.string.anytrans_team))){
                tvAnyTransTeam.setText(getString(R.string.support_zenrivio));
            }else {
                tvAnyTransTeam.setText( getString(R.string.anytrans_team));
            }
        });
        etEmail.setOnKeyListener((view, i, keyEvent) -> {
            // Only the key-up event counts, so one Enter press sends once instead of twice.
            // Returning false lets the field still handle the key itself.
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                tvSend.performClick();
            }
            return false;
        });
        etContent.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // The keyboard is hidden before the chooser opens over the form.
                hideInput();
                tvSend.performClick();
            }
            return false;
        });
        // The row background forwards its tap, so tapping anywhere on it toggles the label.
        clickBg1.setOnClickListener(view -> {
            tvAnyTransTeam.performClick();
        });
        clickBg2.setOnClickListener(view -> {
            // The field is made focusable before requestFocus, because a non-focusable view
            // refuses focus. SHOW_IMPLICIT then asks the input method to open the keyboard for it.
            etEmail.setCursorVisible(true);
            etEmail.setFocusable(true);
            etEmail.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etEmail, InputMethodManager.SHOW_IMPLICIT);
        });
        clickBg3.setOnClickListener(view -> {
            etContent.setCursorVisible(true);
            etContent.setFocusable(true);
            etContent.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
        });


    }
    /**
     * peekDecorView returns null if the window's decor view has not been created yet, so the
     * keyboard is hidden only when a window token exists.
     */
    protected void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * The toast is kept in a field so onPause can cancel it, and it is centred on screen.
     */
    private void showToast(String msg, int duration) {
        toast = Toast.makeText(this, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending toast is cancelled so it does not stay on screen after the user leaves.
        if (null != toast) {
            toast.cancel();
        }
    }
}
