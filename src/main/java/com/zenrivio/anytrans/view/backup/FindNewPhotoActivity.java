/*
 * Shows the photos found since the last backup and lets the user back them up to a chosen cloud
 * drive, ignore them, or turn the prompt off. onCreate builds the views, then the listeners, then
 * the presenter and model, then the drive list, and finally asks the presenter for photos; the
 * presenter answers through list(), which fills the grid. Adding a drive goes from a picker result
 * through an authorization request or a token event to loginFinished, which rebuilds the drive
 * list. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.zenrivio.anytrans.view.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.FindNewPhotoAdapter;
import com.zenrivio.anytrans.adpater.NewPhotoCloudSelectAdapter;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.cloud.AddDrive;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.cloud.CloudAddActivity;
import com.zenrivio.anytrans.view.login.LoginDialog;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.response.cloud.CloudToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/**
 * 检测新发现的照片
 */

public class FindNewPhotoActivity extends BaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData>,
        GoogleApiClient.OnConnectionFailedListener, GoogleSignListener {
    /**
     * Grid entries built in list(); the same list is handed to the grid adapter and to the upload
     * call, so both see the same items.
     */
    private List<PhotoViewData> photoListViewData = new ArrayList<>();
    private GridView photoGridView;
    protected MediaPresenter presenter;
    private ICMediaModel mediaModel;
    private View addCloud;
    /**
     * Lists the drives from BackupManager; getSelect() on it decides the upload targets.
     */
    private NewPhotoCloudSelectAdapter cloudSelectAdapter;
    //第三方登录
    private GoogleLogin googleLogin;
    private FacebookLogin faceBookLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_photo);
        // initView must run before initListener, because addCloud is only inflated in initView and
        // its click listener would otherwise be set on null.
        initView();
        initListener();
        // The presenter and model must exist before loadData, which sets the model and issues the
        // request.
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mediaModel = new CPhotoModel();
        initData();
        loadData();
        // Registration comes last, so CloudToken events are only received once the drive list and
        // login helpers exist.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // Also run again from updateUI after a drive is added, so the adapter and both login
        // helpers are rebuilt each time.
        cloudSelectAdapter = new NewPhotoCloudSelectAdapter(this, BackupManager.getInstance().getSortAndSelectCloud(this));
        // Backing up is only possible with at least one drive; an empty drive list leaves the
        // button disabled.
        findViewById(R.id.backup_to_cloud).setEnabled(cloudSelectAdapter.getData().size() > 0);
        View enable = findViewById(R.id.enable_find_new_photo);
        // The switch shows "prompt on" as selected, the inverse of the stored never-show flag.
        enable.setSelected(!BackupManager.getInstance().getNeverNoShowNewPhoto(this));
        ListView listView = (ListView) findViewById(R.id.drive_list_view);
        listView.setAdapter(cloudSelectAdapter);
        //登录
        googleLogin = new GoogleLogin(this, this);
        faceBookLogin = new FacebookLogin(this);
    }

    private void initListener() {
        // Ignoring records the photos as ignored in BackupManager and closes the screen.
        findViewById(R.id.ignore).setOnClickListener(v -> {
            FirebaseClient.send("backup_found_photos_ignore");
            BackupManager.getInstance().ignorePhoto(this);
            finish();
        });
        findViewById(R.id.enable_find_new_photo).setOnClickListener(v -> {
            // Toggles first, then logs "1" for on or "0" for off and stores the inverse as the
            // never-show flag, keeping it consistent with the read in initData.
            v.setSelected(!v.isSelected());
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", v.isSelected() ? "1" : "0" );
            BackupManager.getInstance().neverNoShowNewPhoto(this, !v.isSelected());
        });
        findViewById(R.id.backup_to_cloud).setOnClickListener(v -> {
            FirebaseClient.send("backup_found_photos_backup");
            // Uploads every photo in photoListViewData to the drives selected in the adapter, then
            // closes without waiting for the upload.
            BackupManager.getInstance().uploadPhotos(this, cloudSelectAdapter.getSelect(), photoListViewData, null);
            finish();
        });
        findViewById(R.id.backup_to_pc).setOnClickListener(v -> {
            WebViewUtil.openGuideView(this, getString(R.string.connect_pc_via_wifi), getString(R.string.explore_connect_computer));
        });
        addCloud.setOnClickListener(v -> {
            TrackCloudAdd.trackMap.put("scene", AddDrive.backup.toString());
            // Adding a drive needs a logged-in account; otherwise a login dialog is shown and no
            // picker starts.
            if(LoginManager.getInstance().isLoginState()){
                Intent intent = new Intent();
                intent.setClass(this, CloudAddActivity.class);
                // The picker's answer arrives in onActivityResult under the same request code and
                // goes to cloudSelectResult.
                startActivityForResult(intent, CloudAddActivity.rc_selectcloud);
            }else {
                FirebaseClient.send("loginregister_interept", "scene", "backUp");
                new LoginDialog(this).show();
            }
        });
    }

    private void initView() {
        photoGridView = (GridView) findViewById(R.id.photo_grid);
        // The "add drive" row is inflated without a parent and given list-item layout params so it
        // can be a ListView footer.
        addCloud = View.inflate(this, R.layout.view_find_new_photo_add_cloud, null);
        addCloud.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ListView) findViewById(R.id.drive_list_view)).addFooterView(addCloud);
    }

    private void loadData() {
        presenter.setModel(mediaModel);
        /*
        加载新照片列表的参数
         */
        PageQueryRequestModel requestModel = new PageQueryRequestModel();
        // Requests one page from index 0 with room for 50000 items, with no album filter, limited
        // by the last backup time from the intent (0 if the extra is absent).
        requestModel.setStart("0");
        requestModel.setCount("50000");
        requestModel.setAlbumId(null);
        requestModel.setSearchTime(getIntent().getLongExtra("last_time_backup", 0));
        presenter.list(requestModel);
    }

    private boolean backupToPc() {
        boolean connectedPC = false;//是否已链接PC
        if ("800".equals(RemoteServerConfig.getInstance().getConnectCode())) {
            connectedPC = true;
        }
        return connectedPC;
    }

    @Override
    public void list(ResponseListData data) {
        // The list is unchecked and its items are cast to PhotoData; a null list returns without
        // touching the grid or title.
        List originDataList = data.getDataList();
        if (originDataList == null) return;
        new ArrayList<>(originDataList);
        for (PhotoData photoData : (List<PhotoData>) originDataList) {
            PhotoViewData photoViewData = new PhotoViewData();
            photoViewData.setId(photoData.getId() + "");
            photoViewData.setUrl(photoData.getUrl());
            photoViewData.setSize(photoData.getSize());
            photoViewData.setThumbnail_id(photoData.getThumbnailId());
            photoViewData.setThumbnail_url(photoData.getThumbnailUrl());
            photoViewData.setDateAdded(photoData.getCreateTime());
            photoViewData.setName(photoData.getName());
            if (photoListViewData.size() == 3) {
                photoViewData.setSelected(true);
            }
            photoListViewData.add(photoViewData);
        }
        // A new adapter is set on every call, and the title shows the total entry count, e.g. "3"
        // after three photos.
        photoGridView.setAdapter(new FindNewPhotoAdapter(this, photoListViewData, photoGridView));
        TextView textView = (TextView) findViewById(R.id.find_new_photo_title);
        textView.setText(StringUtils.format(getString(R.string.find_new_photo), String.valueOf(photoListViewData.size())));
    }

    @Override
    public void transfer() {
    }

    @Override
    public void delete() {
    }

    @Override
    public void albumList(Collection<BucketResponseData> datas) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 is the Google sign-in result; an exception while reading it shows a failed login. Code
        // 100 is the drive picker. Every other code goes to the Facebook callback manager.
        if(requestCode == 16){//谷歌登录的结果
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                googleLogin.relGoogleLogin(result);
            } catch (Exception e) {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == CloudAddActivity.rc_selectcloud){//选择网盘的结果
            cloudSelectResult(data);
        }else {
            faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        // This check is separate from the chain above, so a code above 10000 also first reaches
        // the Facebook callback manager in the else branch.
        if(requestCode > 10000 && data != null){//网盘授权的结果
            cloudAuth2Result(requestCode, data);
        }
    }
    /**
     * 网盘选择的结果
     * @param data
     */
    private void cloudSelectResult(Intent data){
        // A null Intent, e.g. when the picker is closed without a choice, starts no authorization.
        if(data == null){
            return;
        }
        String cloudTag = data.getStringExtra("cloudTag");
        // Starts authorization for the chosen drive tag from this activity.
        CloudAuth2Manager.getInstance().auth(cloudTag, this);
    }

    /**
     * 网盘授权的结果
     * @param reqCode
     * @param data
     */
    private void cloudAuth2Result(int reqCode, Intent data){
        AuthorizationException ex = AuthorizationException.fromIntent(data);
        // On an authorization error only a log line is written; no loading animation has been
        // shown yet, so nothing needs stopping.
        if(ex != null){//错误
            LogMessagerUtil.error(getClass(), "login error:" + ex.getMessage());

            return;
        }
        LoadingDataAnim loadingDataAnim = new LoadingDataAnim();
        loadingDataAnim.show(this);
        // Exchanges the returned code for credentials; a null result counts as a failed add and
        // stops the animation, otherwise the drive user is fetched and passed to loginFinished.
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(this, reqCode, data, (auth) -> {
            if(auth == null){
                TrackCloudAdd.trackError();
                loadingDataAnim.stop(this);
                return;
            }
            CloudClientManager.getInstance().cloudUser(auth, this::loginFinished);
        });
    }

    /**
     * Shared end point of both drive-adding paths (cloudAuth2Result and onEvent); null means
     * fetching the drive user failed.
     */
    private void loginFinished(CloudUser cloudUser){
        if(cloudUser == null){
            TrackCloudAdd.trackError();
            new LoadingDataAnim().stop(this);
            return;
        }
        // Saves the drive account, then posts UpdateUserMessage so other listeners refresh.
        CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
        //update UI
        EventBusSendMsg.post(new UpdateUserMessage());
        LoadingDataAnim loadingDataAnim = new LoadingDataAnim();
        loadingDataAnim.stop(this);
        FirebaseClient.send("backup_found_photos_add_clouddriver");
        // Rebuilds the drive list so the new drive appears and the backup button is re-enabled.
        updateUI();
    }

    private void updateUI(){
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the ignore and backup clicks, uses the move_in/move_out
        // transition.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }
    /**
     * 授权成功后保存accessToken的结果
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloudToken message) {
        LoadingDataAnim loadingDataAnim = new LoadingDataAnim();
        loadingDataAnim.show(this);
        //登录获取网盘用户信息
        CloudUserAuth auth = new CloudUserAuth();
        auth.setAccessToken(message.getAccess_token());
        // Only the access token and drive tag come from the event; the refresh token is left
        // empty.
        auth.setRefershToken("");
        auth.setCloudTag(message.getCloudTag());
        CloudClientManager.getInstance().cloudUser(auth, this::loginFinished);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void googleLoginSuccess() {
        Toast.makeText(this,R.string.login_succeed,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void googleLoginFail() {
        Toast.makeText(this,R.string.login_failed,Toast.LENGTH_LONG).show();
    }

    @Override
    public void googleLogoutSuccess() {

    }

    @Override
    public void googleLogoutFail() {

    }
}
