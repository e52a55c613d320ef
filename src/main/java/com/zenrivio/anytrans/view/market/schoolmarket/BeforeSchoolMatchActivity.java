/*
 * An activity for the screen before a school match. It shows the same share line and prize cards,
 * then runs a two-step chain through activity results. The share button opens SelectImageActivity.
 * A returned non-empty image path is stored in shareImagePath, and matching() passes it to
 * SchoolMarketingActivity. If that activity reports "match_completed", this screen closes. The two
 * request codes keep the two results apart in onActivityResult.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.RenderActionBar;

import misavik.util.TextUtil;

public class BeforeSchoolMatchActivity extends AppCompatActivity {
    private TextView shareImageToMatchImgBtn;
    private String shareImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉系统的actionBar
        RenderActionBar.NoActionBar(this);
        // 设置状态栏颜色
        RenderActionBar.statusBarColor(this);
        setContentView(R.layout.activity_before_match);
        initView();
        shareImageToMatchImgBtn = findViewById(R.id.share_image_to_match);
        // This request code is what onActivityResult tests to know the result is the image pick.
        shareImageToMatchImgBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, SelectImageActivity.class);
            startActivityForResult(intent, 0x00000BB8);
        });
        findViewById(R.id.back).setOnClickListener(view -> this.finish());
    }

    private void initView() {
        // The markup is built the same way as the share line on the after-match screen, with the
        // centre string coloured and enlarged.
        String shareStr = getString(R.string.share_your_happy_left) + "&nbsp;&nbsp;<font color='#e69951'><big>" + getString(R.string.share_your_happy_center) + "</big></font>&nbsp;&nbsp;" + getString(R.string.share_your_happy_right);
        TextView shareYourHappy = findViewById(R.id.share_your_happy);
        shareYourHappy.setText(Html.fromHtml(shareStr));
        setPrizeView(getString(R.string.st_1), getString(R.string.prize_1_title), getString(R.string.prize_company), getString(R.string.prize_1_price), R.mipmap.prize1);
        setPrizeView(getString(R.string.rd_2), getString(R.string.prize_2_title), getString(R.string.prize_company), getString(R.string.prize_2_price), R.mipmap.prize2);
        setPrizeView(getString(R.string.th_3), getString(R.string.prize_3_title), getString(R.string.prize_company), getString(R.string.prize_3_price), R.mipmap.prize3);
        setPrizeView(getString(R.string.th_4), getString(R.string.prize_4_title), getString(R.string.prize_company), getString(R.string.prize_4_price), R.mipmap.prize3);
        setPrizeView(getString(R.string.th_5), getString(R.string.prize_5_title), getString(R.string.prize_company), getString(R.string.prize_5_price), R.mipmap.prize3);
    }


    /**
     * Each call adds a new card to line_layout. The marker in the title becomes a line break, and
     * the margins are 15 dp on every side.
     */
    private void setPrizeView(String level, String prize_title, String prize_company, String prize_price, int prize) {
        View view = View.inflate(this, R.layout.view_prize_layout, null);
        ((TextView)view.findViewById(R.id.prize_level)).setText(level);
        String nameStr = "<strong>" + prize_title.replace("换行", "<br>") + "</strong> + ";
        ((TextView)view.findViewById(R.id.prize_name)).setText(Html.fromHtml(nameStr));
        ((TextView)view.findViewById(R.id.prize_company)).setText(prize_company);
        ((TextView)view.findViewById(R.id.prize_money)).setText(prize_price);
        ((ImageView) view.findViewById(R.id.prize_img)).setImageResource(prize);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(
                DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15));
        ((LinearLayout)findViewById(R.id.line_layout)).addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are tested, not the result code. Any
        // returned intent with a non-empty path starts matching.
        if (requestCode == 0x00000BB8 && data != null) {
            shareImagePath = data.getStringExtra("shareImagePath");
            if (!TextUtil.isEmpty(shareImagePath)) {
                matching();
            }
        }
        // The screen finishes only when the extra equals "match_completed" exactly. Any other
        // value leaves it open, so the user can share again.
        if (requestCode == 0x00000BB9 && data != null) {
            String matchCompleted = data.getStringExtra("match_completed");
            if ("match_completed".equals(matchCompleted)) {
                this.finish();
            }
        }
    }

    /**
     * shareImagePath must already be set by the image-pick result. It is passed on under the same
     * key.
     */
    private void matching() {
        Intent intent = new Intent();
        intent.putExtra("shareImagePath", shareImagePath);
        intent.setClass(this, SchoolMarketingActivity.class);
        startActivityForResult(intent, 0x00000BB9);
    }
}
