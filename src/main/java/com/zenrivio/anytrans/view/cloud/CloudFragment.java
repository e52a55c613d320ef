/*
 * Lists the cloud accounts held by CloudAuth2Manager and handles adding, viewing and removing
 * them. Adding runs in stages: addCloud requires login and opens CloudAddActivity, and its result
 * starts an OAuth flow for the chosen tag. The OAuth result, with a request code above 10000, is
 * exchanged for a user auth. CloudClientManager turns that into a CloudUser, which is stored with
 * addOrUpdate before updateUI reloads the list. A CloudToken event on the EventBus joins the same
 * path at the CloudUser step. The loading animation starts when an exchange or token lookup begins
 * and stops on failure or in updateUI.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCloudAdapter;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.eventbus.SwitchEventMessage;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.cloud.AddDrive;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.fragment.BaseFragment;
import com.zenrivio.anytrans.view.login.LoginDialog;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.widget.CloudDetailsDialog;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.response.cloud.CloudToken;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

public class CloudFragment extends BaseFragment {
    private static final String TAG = CloudFragment.class.getName();


    private RecyclerView cloudList;
    private View addCloudBtn;
    private Group nodataGroup;
    /**
     * Local copy handed to the adapter at start; updateUI later replaces it with the manager's
     * current list.
     */
    private List<CloudUser> cloudUserList;
    private LinearLayoutManager driveLayoutManager;
    private SelectCloudAdapter selectCloudAdapter;
    private CloudDetailsDialog cloudDetailsDialog;
    private View addUser;
    private LoadingDataAnim loadingDataAnim;


    /**
     * Runs from initData after initView has found the views; the adapter must exist before
     * initListener installs its callback on it.
     */
    private void initDrive() {
        cloudUserList = new ArrayList<>();
        List<CloudUser> cloudUsers = CloudAuth2Manager.getInstance().getUsers();
        cloudUserList.addAll(cloudUsers);
        driveLayoutManager = new LinearLayoutManager(getContext());
        cloudList.setLayoutManager(driveLayoutManager);
        selectCloudAdapter = new SelectCloudAdapter(getContext(), cloudUserList);
        selectCloudAdapter.setArrowIcon(R.mipmap.cloud_more);
        cloudList.setAdapter(selectCloudAdapter);
        ((SimpleItemAnimator) cloudList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Sets the empty-state visibility right after the first load.
        checkNoData(cloudUserList);
    }


    @Override
    protected int setContentView() {
        return R.layout.cloud_fragment;
    }

    @Override
    protected void initView(View rootView) {
        cloudList = rootView.findViewById(R.id.cloud_list);
        addCloudBtn = rootView.findViewById(R.id.add_cloud);
        nodataGroup = rootView.findViewById(R.id.group_no_data);
        addUser = rootView.findViewById(R.id.add_user);
        loadingDataAnim=new LoadingDataAnim();
    }

    @Override
    protected void initData(View rootView) {
        initDrive();
        // Registered here and unregistered in onDestroy; the onEvent methods receive events only
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener(View rootView) {
        setListener();
    }

    private void setListener() {
        addCloudBtn.setOnClickListener(v -> {
            addCloud();
        });
        addUser.setOnClickListener(v -> {
            addCloud();
        });
        selectCloudAdapter.setCallBack(new SelectCloudAdapter.CallBack() {
            @Override
            public void cloudDetails(int index) {
                // Looks the user up in the manager's current list rather than the adapter's copy,
                // so the index must match the manager's order.
                List<CloudUser> cloudUserList = CloudAuth2Manager.getInstance().getUsers();
                FirebaseClient.send("clouddriver_show_detail");
                // The details dialog is created on first use and reused afterwards with a new
                // user.
                if (cloudDetailsDialog == null) {
                    cloudDetailsDialog = new CloudDetailsDialog(getContext());
                }
                cloudDetailsDialog.setUser(cloudUserList.get(index));
                cloudDetailsDialog.show();
            }

            @Override
            public void cloudDelete(int index) {
                SetDialogView dialog = new SetDialogView(getContext(), new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        try {
                            List<CloudUser> cloudUserList = CloudAuth2Manager.getInstance().getUsers();
                            // The index is checked against the freshly read list, so an index past
                            // its end only refreshes the UI.
                            if (index < cloudUserList.size()) {
                                CloudUser cloudUser = cloudUserList.get(index);
                                FirebaseClient.send("clouddriver_remove_driver", "cloud_type", cloudUserList.get(index).getCloudUserInfo().getCloudTag());
                                CloudAuth2Manager.getInstance().remove(cloudUser);
                            }
                            // Refreshes even when nothing was removed; errors while removing are
                            // only logged.
                            updateUI();
                        } catch (Exception e) {
                            LogMessagerUtil.logERROR(TAG, "remove cloud ex:" + e.getMessage());
                        }
                    }

                    @Override
                    public void cancel(View view) {

                    }
                }, getString(R.string.photodelete_dialog_tv_notice), getString(R.string.delete_cloud_dialog_title), getString(R.string.cancel), getString(R.string.delete));
            }

            @Override
            public void itemClick(int position) {
                if (position < 0) {
                    return;
                }
                // Reads from the adapter, which holds the list last passed to it, and sends the
                // user to CloudActivity as JSON.
                CloudUser cloudUser = selectCloudAdapter.getItem(position);
                Intent intent = new Intent(getContext(), CloudActivity.class);
                intent.putExtra("cloudUser", FastTransJson.toJson(cloudUser));
                startActivity(intent);
            }
        });
    }

    private void addCloud() {
        // Records the entry scene before the login check, so it is tracked whether or not the
        // picker opens.
        TrackCloudAdd.trackMap.put("scene", AddDrive.tab.toString());
        if (LoginManager.getInstance().isLoginState()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), CloudAddActivity.class);
            startActivityForResult(intent, CloudAddActivity.rc_selectcloud);
        } else {
            // Without a login the picker does not open; the login dialog appears instead and the
            // user must start the add again.
            FirebaseClient.send("loginregister_interept", "scene", "addDrive");
            new LoginDialog(getContext()).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // rc_selectcloud is 100, so this branch and the OAuth branch below cannot both run for one
        // result.
        if (requestCode == CloudAddActivity.rc_selectcloud) {
            cloudSelectResult(data);
        }
        // request codes above 10000 come from the cloud OAuth flow
        if (requestCode > 10000) {
            if (data == null) {
                return;
            }
            cloudAuth2Result(requestCode, data);
        }
    }

    /**
     * Null data means the picker closed without a choice, for example through its back button.
     */
    private void cloudSelectResult(Intent data) {
        if (data == null) {
            return;
        }
        String cloudName = data.getStringExtra("cloudTag");
        // Starts authorization for the picked tag with this fragment, whose onActivityResult later
        // receives the OAuth reply.
        CloudAuth2Manager.getInstance().auth(cloudName, this);
    }

    private void cloudAuth2Result(int requestCode, Intent data) {
        // An authorization error in the intent ends the flow before the animation is shown, so
        // there is nothing to stop.
        AuthorizationException authorizationException = AuthorizationException.fromIntent(data);
        if (authorizationException != null) {
            LogMessagerUtil.logERROR(TAG, "login error:" + authorizationException.getMessage());
            return;
        }
        loadingDataAnim.show(getActivity(),R.id.cloud_fragment_anim_line_view);
        // A null userAuth means the code exchange failed; it is tracked as an error and the
        // animation is stopped.
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(getContext(), requestCode, data, userAuth -> {
            if (userAuth == null) {
                TrackCloudAdd.trackError();
                loadingDataAnim.stop(getActivity(),R.id.cloud_fragment_anim_line_view);
                return;
            }
            CloudClientManager.getInstance().cloudUser(userAuth, value -> loginFinished(value));
        });
    }

    /**
     * Shared end of the OAuth and CloudToken paths: a null user is tracked as an error, and
     * otherwise the user is saved and the list refreshed, which also stops the animation.
     */
    private void loginFinished(CloudUser user) {
        if (user == null) {
            TrackCloudAdd.trackError();
            loadingDataAnim.stop(getActivity(),R.id.cloud_fragment_anim_line_view);
            return;
        }
        CloudAuth2Manager.getInstance().addOrUpdate(user);
        updateUI();
    }

    private void updateUI() {
        List<CloudUser> users = CloudAuth2Manager.getInstance().getUsers();
        // Replaces the field with the list returned by the manager rather than a copy.
        cloudUserList = users;
        if (cloudUserList != null) {
            selectCloudAdapter.update(cloudUserList);
        }
        checkNoData(cloudUserList);
        // Ends the animation started by either add path; this also runs after a delete or an
        // UpdateUserMessage, when no animation was started.
        loadingDataAnim.stop(getActivity(),R.id.cloud_fragment_anim_line_view);
    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage message) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserMessage message) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken token) {
        // Builds a user auth from the posted token so this path skips the OAuth exchange and goes
        // straight to CloudClientManager.
        CloudUserAuth userAuth = new CloudUserAuth();
        userAuth.setAccessToken(token.getAccess_token());
        // When the token's refresh token is empty by TextUtil.isEmpty, an empty string is stored
        // instead.
        if (!TextUtil.isEmpty(token.getRefresh_token())) {
            userAuth.setRefershToken(token.getRefresh_token());
        } else {
            userAuth.setRefershToken("");
        }
        userAuth.setCloudTag(token.getCloudTag());
        loadingDataAnim.show(getActivity(),R.id.cloud_fragment_anim_line_view);
        CloudClientManager.getInstance().cloudUser(userAuth, value -> loginFinished(value));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With zero users the no-data group shows and the add button hides; with one or more users it
     * is the reverse.
     */
    private void checkNoData(List<CloudUser> cloudUsers) {
        if (cloudUsers.size() == 0) {
            nodataGroup.setVisibility(View.VISIBLE);
            addCloudBtn.setVisibility(View.GONE);
        } else {
            nodataGroup.setVisibility(View.GONE);
            addCloudBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
