/*
 * An activity for the screen shown after a school match. It displays a styled share line and five
 * prize cards, opens SchoolMarketResultActivity from the result button, and closes from the back
 * button. setContentView has to run before initView, because initView and setPrizeView look up
 * views in that layout.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.RenderActionBar;

public class AfterSchoolMatchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉系统的actionBar
        RenderActionBar.NoActionBar(this);
        // 设置状态栏颜色
        RenderActionBar.statusBarColor(this);
        setContentView(R.layout.activity_after_school_match);
        findViewById(R.id.view_my_game_result).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(this, SchoolMarketResultActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.back).setOnClickListener(view -> this.finish());
        initView();
    }

    private void initView() {
        // The three resource strings are joined into HTML, with the centre string coloured and
        // enlarged between two non-breaking spaces on each side. The strings are inserted as they
        // are, so any markup inside them is parsed as well.
        String shareStr = getString(R.string.share_your_happy_left) + "&nbsp;&nbsp;<font color='#e69951'><big>" + getString(R.string.share_your_happy_center) + "</big></font>&nbsp;&nbsp;" + getString(R.string.share_your_happy_right);
        TextView shareYourHappy = (TextView) findViewById(R.id.share_your_happy);
        shareYourHappy.setText(Html.fromHtml(shareStr));
        // Cards are added in call order, so this order is the order on screen. Prizes 4 and 5
        // reuse the third image, and all five share one company string.
        setPrizeView(getString(R.string.st_1), getString(R.string.prize_1_title), getString(R.string.prize_company), getString(R.string.prize_1_price), R.mipmap.prize1);
        setPrizeView(getString(R.string.rd_2), getString(R.string.prize_2_title), getString(R.string.prize_company), getString(R.string.prize_2_price), R.mipmap.prize2);
        setPrizeView(getString(R.string.th_3), getString(R.string.prize_3_title), getString(R.string.prize_company), getString(R.string.prize_3_price), R.mipmap.prize3);
        setPrizeView(getString(R.string.th_4), getString(R.string.prize_4_title), getString(R.string.prize_company), getString(R.string.prize_4_price), R.mipmap.prize3);
        setPrizeView(getString(R.string.th_5), getString(R.string.prize_5_title), getString(R.string.prize_company), getString(R.string.prize_5_price), R.mipmap.prize3);
    }


    /**
     * Each call inflates a new card and adds it to line_layout, so running initView twice would
     * show every prize twice. The marker text in the title becomes a line break, and the bold
     * title is followed by " +".
     */
    private void setPrizeView(String level, String prize_title, String prize_company, String prize_price, int prize) {
        View view = View.inflate(this, R.layout.view_prize_layout, null);
        ((TextView)view.findViewById(R.id.prize_level)).setText(level);
        String nameStr = "<strong>" + prize_title.replace("换行", "<br>") + "</strong> + ";
        ((TextView)view.findViewById(R.id.prize_name)).setText(Html.fromHtml(nameStr));
        ((TextView)view.findViewById(R.id.prize_company)).setText(prize_company);
        ((TextView)view.findViewById(R.id.prize_money)).setText(prize_price);
        ((ImageView) view.findViewById(R.id.prize_img)).setImageResource(prize);
        // The layout params are set before addView, so the LinearLayout uses full width and the 15
        // dp margins, which dp2px converts to pixels.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(
                DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15));
        ((LinearLayout)findViewById(R.id.line_layout)).addView(view);
    }
}
