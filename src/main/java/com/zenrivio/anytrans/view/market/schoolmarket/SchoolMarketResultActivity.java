/*
 * Shows the user's own competition entry and a two-column ranking of other entries. onCreate
 * builds the views first, then reads the token from SchoolMarketClientManager and starts two
 * requests with it. Market info fills the rank text, like and view counts, share link and photo,
 * and the ranking list fills the adapter's backing list. The photo is taken first from the image
 * file saved under "shareImagePath". The imageExist flag stops the remote thumbnail from replacing
 * that local image. The copy and share buttons both read the link view's text, so they carry
 * whatever link the market-info response last set.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.market.schoolmarket.MarketInfoRespData;
import com.zenrivio.anytrans.market.schoolmarket.RankingListRespData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketClientManager;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketing;
import com.zenrivio.anytrans.share.ShareItem;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class SchoolMarketResultActivity extends AppCompatActivity {
    private final static String TAG = SchoolMarketResultActivity.class.getName();
    private ImageView back;                                //返回图标
    private TextView copy; //复制按钮
    private TextView link;//地址链接
    private TextView invateFriend;     //邀请好友图标
    private View bg; //邀请好友图标(进行绘制)
    private TextView like;       //爱心
    private TextView viewCountText;        //眼睛图标
    private TextView rank;                //名词图标
    private ImageView competitionPhoto; //参赛图片
    /**
     * Read once in onCreate after initView, then passed unchanged to both requests.
     */
    private SchoolMarketTokenRespData schoolMarketToken;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with RankAdapter by reference; builViewData only appends to it and then
     * notifies the adapter.
     */
    private List<RankData> rankDataList;
    private RankAdapter adapter;
    private GridLayoutManager layoutManager;
    private ConstraintLayout listbg;
    /**
     * Set only by loadImageFromChache, which runs inside initView before either request starts.
     * The flag is therefore decided before buildMyRankingViewData checks it.
     */
    private boolean imageExist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);
        setContentView(R.layout.activity_school_market_result);
        initView();
        // Must come after initView, because the callbacks of the two requests below write into
        // views and the adapter that initView creates.
        schoolMarketToken = SchoolMarketClientManager.getInstance().getSchoolMarketToken();
        // 获取我的排名
        getMyRanking();
        // 获取排名列表
        getRankingList();
    }

    /**
     * 拿到控件，并设置好监听
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        copy = (TextView) findViewById(R.id.copy);
        link = (TextView) findViewById(R.id.address);
        invateFriend = (TextView) findViewById(R.id.sharing_matching);
        bg = findViewById(R.id.bg);
        bg.setSelected(true);//外观背景设置为选中状态背景
        like = (TextView) findViewById(R.id.heart);
        viewCountText = (TextView) findViewById(R.id.eye);
        rank = (TextView) findViewById(R.id.noun);
        competitionPhoto = (ImageView) findViewById(R.id.competition_photo);
        listbg = (ConstraintLayout) findViewById(R.id.list_bg);
        listbg.setSelected(true);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        rankDataList = new ArrayList<>();
        adapter = new RankAdapter(SchoolMarketResultActivity.this, rankDataList);
        // A span count of 2 lays the ranking out in two columns.
        layoutManager = new GridLayoutManager(SchoolMarketResultActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);//禁用滑动，并返回到自适应的大小
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setListener();//添加监听事件
        // Runs last in initView so the local photo is shown before any network data arrives.
        loadImageFromChache();
    }

    private void loadImageFromChache() {
        // This path is written by SchoolMarketingActivity after a successful match. Nothing is
        // loaded when the key is empty or the file has been deleted, and imageExist then stays
        // false.
        String imagePath = SavePreference.getStr(this, "shareImagePath");
        if (!TextUtil.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                imageExist = true;
                MainApplication.imageLoader.displayImage("file://" + imagePath, competitionPhoto, new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.mipmap.school_photo_default_b)//url爲空會显示该图片
                        .showImageOnFail(R.mipmap.school_photo_default_b)//加载图片出现问题，会显示該图片
                        .build());
            }
        }
    }

    /**
     * 排名列表
     *
     * @param result
     */
    private void builViewData(List<RankingListRespData> result) {
        // A null result leaves the list and adapter untouched.
        if (result == null) {
            return;
        }
        // Entries without a share are dropped. If reading the nested fields throws, the entry is
        // skipped as well, so no blank row is added.
        for (RankingListRespData data : result) {
            RankData rankData = new RankData();
            ShareItem shareItem = data.getShare();
            if (shareItem == null) {
                continue;
            }
            try {
                // The middle-size thumbnail is used for grid cells, while the own entry uses the
                // large one. A null file or thumbnail throws here and is caught below.
                String iconUrl = shareItem.getFile().getThumbnail().getMiddle();
                String rank = data.getRanking();
                // The value from getStart is stored as the like count.
                String starCount = String.valueOf(shareItem.getStart());
                String viewCount = String.valueOf(shareItem.getView());
                rankData.setIconUrl(iconUrl);
                rankData.setRankId(rank);
                rankData.setLikeCount(starCount);
                rankData.setViewCount(viewCount);
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "builViewData ex:" + e.getMessage());
                continue;
            }
            // Reached only when all four fields were read without an exception.
            rankDataList.add(rankData);
        }
        // One full refresh after the loop instead of one notification per added row.
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加监听事件
     */
    private void setListener() {
        //返回按钮
        back.setOnClickListener((View v) -> {
            finish();
        });
        //复制链接
        copy.setOnClickListener((View v) -> {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the link view's current text, which is the share URL once
            // buildMyRankingViewData has run. The clip label is null.
            ClipData clip = ClipData.newPlainText(null, this.link.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(SchoolMarketResultActivity.this, getString(R.string.share_copy_succeed), Toast.LENGTH_SHORT).show();
        });
        //复制链接下面的分享图标
        invateFriend.setOnClickListener((View v) -> {
            startShareACtivity();
        });
        like.setOnClickListener((View v) -> {
            // Only marks the heart as selected on screen. No request is sent, and the state is
            // never cleared here.
            like.setSelected(true);
        });
    }

    private void startShareACtivity() {
        // Sends the link as plain text through the system chooser, which is shown with no title.
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, this.link.getText());
        startActivity(Intent.createChooser(textIntent, null));
    }

    /**
     * 获取排名列表
     **/
    private void getRankingList() {
        // A null response is dropped without a message, so the list simply stays empty.
        new SchoolMarketing().rankingList(schoolMarketToken, data -> {
            if (data == null) {
                return;
            }
            builViewData(data);
        });
    }

    /**
     * 获取我的排名
     **/
    private void getMyRanking() {
        // A null response leaves rank, counts, link and photo at their layout defaults.
        new SchoolMarketing().getMarketInfo(schoolMarketToken, data -> {
            if (data == null) {
                return;
            }
            buildMyRankingViewData(data);
        });
    }

    /**
     * 我自己的排名
     *
     * @param data
     */
    private void buildMyRankingViewData(MarketInfoRespData data) {
        // Set before the share check, so the rank is shown even when the entry has no share
        // attached.
        rank.setText(StringUtils.format(getString(R.string.school_noun), data.getRanking()));
        ShareItem shareItem = data.getShare();
        if (shareItem == null) {
            return;
        }
        String starCount = String.valueOf(shareItem.getStart());
        String viewCount = String.valueOf(shareItem.getView());
        String link = shareItem.getUrl();
        // The large thumbnail is taken because it fills the main photo view.
        String thumbnail = shareItem.getFile().getThumbnail().getLarge();
        // Skipped when a local copy was shown, so the remote image does not overwrite it.
        if (!imageExist) {
            MainApplication.imageLoader.displayImage(thumbnail, competitionPhoto, new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.school_photo_default_b)//url爲空會显示该图片
                    .showImageOnFail(R.mipmap.school_photo_default_b)//加载图片出现问题，会显示該图片
                    .build());
        }
        like.setText(starCount);
        viewCountText.setText(viewCount);
        // From here on, copy and share use this URL.
        this.link.setText(link);
    }
}
