/*
 * Lists the user's linked cloud accounts so that a pending upload task can be sent to one of them,
 * and lets the user link another account. Tapping an account re-reads its quota through
 * CloudClientManager, then either shows CloudFullDialog or opens CloudUploadTargetActivity with
 * the account and the "taskId" extra. Adding an account goes through CloudAddActivity, whose
 * result starts authorization in CloudAuth2Manager. Authorization results with request codes above
 * 10000 are exchanged for a user auth, and the user is fetched, stored and shown in the list. The
 * activity is on EventBus from onCreate to onDestroy, and on destroy it drops the task from
 * CloudUploadTaskChache.
 */
package com.zenrivio.anytrans.view.cloud;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCloudAdapter;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.cloud.AddDrive;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.login.LoginDialog;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;
import com.zenrivio.anytrans.widget.CloudFullDialog;

import java.util.List;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;

/**
 * <p>Title: SelectCloudActivity</p>
 * <p>Address: 选择云盘</p>
 */

public class SelectCloudActivity extends BaseActivity {

    private RecyclerView driveRecycleView;
    private LinearLayoutManager driveLayoutManager;
    private SelectCloudAdapter selectCloudAdapter;
    private LoadingDataAnim loadingDataAnim;
    private ProgressDialog showWaitCheckCapacity;
    private GoogleLogin googleLogin;
    private FacebookLogin faceBookLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cloud);
        // Paired with unregister in onDestroy; while registered, a CloudUploadTips event closes
        // this screen through onEvent.
        EventBus.getDefault().register(this);
        loadingDataAnim = new LoadingDataAnim();
        initDrive();
        setListener();

        // onActivityResult uses these helpers for Google (code 16) and Facebook (default) results.
        googleLogin = new GoogleLogin(this);
        faceBookLogin = new FacebookLogin(this);
    }

    private void initDrive() {
        // Shown while a tapped account's quota is re-read; outside touches don't close it, so the
        // user waits for the callback.
        showWaitCheckCapacity = new ProgressDialog(this);
        showWaitCheckCapacity.setTitle(R.string.check_cloud_drive_size);
        showWaitCheckCapacity.setCanceledOnTouchOutside(false);
        driveRecycleView = findViewById(R.id.drive_recycler_view);
        driveLayoutManager = new LinearLayoutManager(this);
        driveRecycleView.setLayoutManager(driveLayoutManager);

        // The adapter starts from the manager's current list; updateUI replaces its data after a
        // new account is added.
        selectCloudAdapter = new SelectCloudAdapter(this, CloudAuth2Manager.getInstance().getUsers());
        driveRecycleView.setAdapter(selectCloudAdapter);

        ((SimpleItemAnimator) driveRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A null list is treated like an empty one, and both show the empty-state group.
        if (CloudAuth2Manager.getInstance().getUsers() == null || CloudAuth2Manager.getInstance().getUsers().size() == 0) {
            findViewById(R.id.no_data_group).setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        driveRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, driveRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position is ignored, so getItem only receives non-negative indexes.
                if(position<0){
                    return;
                }
                CloudUser user = selectCloudAdapter.getItem(position);
                // Total size of the files to upload, supplied by the caller; a missing extra gives
                // 0, so the check then only compares used with total space.
                long totalSize = getIntent().getLongExtra("select_file_size", 0);
                showWaitCheckCapacity.show();
                // The account is read again with its auth so the quota check uses fresh figures;
                // the wait dialog closes before the result is examined.
                CloudClientManager.getInstance().cloudUser(user.getCloudUserAuth(), cloudUser -> {
                    showWaitCheckCapacity.dismiss();
                    // A null result means the account could not be read; the screen closes instead
                    // of offering another account.
                    if (cloudUser == null) {
                        Toast.makeText(SelectCloudActivity.this,getString(R.string.cloud_invalid),Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    user.setCloudUserInfo(cloudUser.getCloudUserInfo());
                    // Example: used 9 GB plus 2 GB to upload is 11 GB, more than a 10 GB total, so
                    // CloudFullDialog opens and nothing is uploaded; a sum equal to the total
                    // passes.
                    if ((user.getCloudUserInfo().getUsedSize() + totalSize) > user.getCloudUserInfo().getTotalSize()) {
                        new CloudFullDialog(SelectCloudActivity.this, user, totalSize).show();
                        return;
                    } else {
                        FirebaseClient.send("cloudtask_add_upload_task", "cloud_type", user.getCloudUserInfo().getCloudTag());
                        Intent i = new Intent(SelectCloudActivity.this, CloudUploadTargetActivity.class);
                        // The account is sent as JSON, including the info just refreshed, and the
                        // caller's taskId is forwarded unchanged.
                        i.putExtra("cloudUser", FastTransJson.toJson(user));
                        i.putExtra("taskId", getIntent().getStringExtra("taskId"));
                        startActivity(i);
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        findViewById(R.id.add_drive).setOnClickListener(view -> {
            // The scene is recorded before the login check, so it is set even when the login
            // dialog appears instead.
            TrackCloudAdd.trackMap.put("scene", AddDrive.upload.toString());
            // Adding an account requires a logged-in user; otherwise the interception is logged
            // and the login dialog opens.
            if (LoginManager.getInstance().isLoginState()) {
                Intent i = new Intent(SelectCloudActivity.this, CloudAddActivity.class);
                startActivityForResult(i, CloudAddActivity.rc_selectcloud);
            } else {
                FirebaseClient.send("loginregister_interept", "scene", "addDrive");
                new LoginDialog(this).show();
            }
        });
        // A second control with the same behavior as add_drive.
        findViewById(R.id.add_cloud).setOnClickListener(view -> {
            TrackCloudAdd.trackMap.put("scene", AddDrive.upload.toString());
            if (LoginManager.getInstance().isLoginState()) {
                Intent i = new Intent(SelectCloudActivity.this, CloudAddActivity.class);
                startActivityForResult(i, CloudAddActivity.rc_selectcloud);
            } else {
                FirebaseClient.send("loginregister_interept", "scene", "addDrive");
                new LoginDialog(this).show();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(view -> finish());
        loadingDataAnim.addAnimListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After loading ends, the empty-state group reappears if still no account is
                // listed, since cloudAuth2Result hid it when loading began.
                if (selectCloudAdapter.getItemCount() == 0) {
                    findViewById(R.id.no_data_group).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CloudAddActivity.rc_selectcloud:
                cloudSelectResult(data);
                break;
            // Results with code 16 are read as a Google sign-in. Any exception is logged, so a
            // bad result leaves the screen unchanged.
            case 16:
                try {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    googleLogin.relGoogleLogin(result);
                } catch (Exception e) {
                    LogMessagerUtil.error(this.getClass(), "google login error:" + e.getMessage());
                }
                break;

            default:
                // Every request code not matched above goes to the Facebook callback manager.
                this.faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Runs after the switch, so a code above 10000 has already passed through the Facebook
        // callback manager; a null intent is skipped because there is nothing to exchange.
        if (requestCode > 10000 && data != null) {
            cloudAuth2Result(requestCode, data);
        }
    }

    private void cloudSelectResult(Intent data) {
        // Null when CloudAddActivity returns without a result intent.
        if (data == null) {
            return;
        }
        String cloudTag = data.getStringExtra("cloudTag");
        CloudAuth2Manager.getInstance().auth(cloudTag, this);
    }

    private void cloudAuth2Result(int requestid, Intent data) {
        // An authorization error is logged and returns before the loading animation starts, so
        // nothing needs stopping.
        AuthorizationException authorizationException = AuthorizationException.fromIntent(data);
        if (authorizationException != null) {
            LogMessagerUtil.error(this.getClass(), "login error:" + authorizationException.getMessage());
            return;
        }
        // Loading starts and the empty state hides before the asynchronous exchange; each failure
        // path below stops the animation.
        loadingDataAnim.show(this, R.id.anim_line_view);
        findViewById(R.id.no_data_group).setVisibility(View.GONE);
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(this, requestid, data, userAuth -> {
            // A null auth counts as a failed add for tracking.
            if (userAuth == null) {
                TrackCloudAdd.trackError();
                loadingDataAnim.stop(this, R.id.anim_line_view);
                return;
            }
            // With a valid auth the account details are fetched, and loginFinished handles the
            // result.
            CloudClientManager.getInstance().cloudUser(userAuth, this::loginFinished);
        });

    }

    private void loginFinished(CloudUser cloudUser) {
        if (cloudUser == null) {
            TrackCloudAdd.trackError();
            loadingDataAnim.stop(this, R.id.anim_line_view);
            return;
        }
        // The account is stored before UpdateUserMessage is posted, so listeners reading the
        // manager see it.
        CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
        EventBusSendMsg.post(new UpdateUserMessage());
        updateUI();
    }

    private void updateUI() {
        List<CloudUser> userList = CloudAuth2Manager.getInstance().getUsers();
        // A null list leaves the current rows in place, but the animation stops either way.
        if (userList != null) {
            selectCloudAdapter.update(userList);
        }
        loadingDataAnim.stop(this, R.id.anim_line_view);
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadTips tips) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending task is removed from the cache whenever this screen is destroyed, whether or
        // not an account was chosen.
        CloudUploadTaskChache.getInstance().removeByTaskId(getIntent().getStringExtra("taskId"));
        EventBus.getDefault().unregister(this);
    }
}
