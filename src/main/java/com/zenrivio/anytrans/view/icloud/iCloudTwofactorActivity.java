/*
 * Collects a six-character two-factor code. The input widget's complete listener stores the
 * entered text in content. Submit returns that text to the caller under the "twofactor_code" extra
 * with result code 1000 and then finishes. Back finishes without setting a result.
 */
package com.zenrivio.anytrans.view.icloud;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalimao.corelibrary.VerificationCodeInput;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.view.activity.BaseActivity;

import misavik.util.TextUtil;

public class iCloudTwofactorActivity extends BaseActivity {


    private ImageButton back;
    private Button submit;
    private String content;
    private VerificationCodeInput twoFactorInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icloud_twofactor_activity);
        initData();
        initView();
    }

    private void initView() {
        twoFactorInput = findViewById(R.id.twofactor_input);
        twoFactorInput.setOnCompleteListener(content -> {
            // Only a completed entry updates content, so submit sees nothing until the widget
            // reports completion.
            this.content = content;
        });
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            Intent intent = new Intent();
            // If content is empty or not six characters long, the tap does nothing and the screen
            // stays open.
            if (!TextUtil.isEmpty(content) && content.length() == 6) {
                intent.putExtra("twofactor_code", content);
                // The result code is 1000 rather than a standard result constant. The caller reads
                // only the extra.
                setResult(1000,intent);
                finish();
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            finish();
        });
    }

    private void initData() {
    }
}
