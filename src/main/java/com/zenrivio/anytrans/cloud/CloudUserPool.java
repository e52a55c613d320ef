/*
 * Keeps the signed-in cloud accounts, saving non-iCloud accounts as a Gson JSON array under
 * "cloud_user" in the app's private SharedPreferences and holding the single iCloud Drive account
 * only in memory. getUsers reads the saved list and appends the in-memory iCloud entry.
 * addOrUpdate and both remove methods rewrite the saved list, each first writing an empty string
 * and then the new JSON. The mutating methods are synchronized, but getUsers is not.
 */
package com.zenrivio.anytrans.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.util.TextUtil;

public class CloudUserPool {
    /**
     * In-memory copy of the saved accounts; addOrUpdate serializes this list, so it must not hold
     * iCloud entries.
     */
    private List<CloudUser> users;
    /**
     * Never written to preferences, so a new pool instance starts without any iCloud account.
     */
    private List<CloudUser> iCloudUsers;

    public CloudUserPool() {
        // iCloudUsers is still null at this point, so getUsers returns only the saved accounts and
        // appends nothing.
        users = this.getUsers();
        if (users == null) {
            users = new ArrayList<CloudUser>();
        }
        if (iCloudUsers == null) {
            iCloudUsers = new ArrayList<CloudUser>();
        }
    }

    /**
     * 添加或者更新用户，当用户名相同、cloudTag相同时更新，否则添加
     */
    public synchronized void addOrUpdate(CloudUser user) {
        // Tracking runs even when internalAddOrUpdate ignored the user.
        this.internalAddOrUpdate(user);
        // 保存到SP中
        this.clearUser();
        String jsonStr = new Gson().toJson(users);
        this.saveUser(jsonStr);
        TrackCloudAdd.trackComplete();
    }

    /**
     * 添加或者更新用户，当用户名相同、cloudTag相同时更新，否则添加
     */
    private synchronized void internalAddOrUpdate(CloudUser user) {
        // Null users, and users without info, account or tag, are ignored.
        if (user == null) {
            return;
        }
        CloudUserInfo cloudUserInfo = user.getCloudUserInfo();
        if (cloudUserInfo == null || TextUtil.isEmpty(cloudUserInfo.getUserAccount())
                || TextUtil.isEmpty(cloudUserInfo.getCloudTag())) {
            return;
        }

        String userAccount = cloudUserInfo.getUserAccount();
        String cloudTag = cloudUserInfo.getCloudTag();

        int index = -1;
        for (int i = 0; i < users.size(); i++) {
            CloudUserInfo info = users.get(i).getCloudUserInfo();
            if (userAccount.equals(info.getUserAccount()) && cloudTag.equals(info.getCloudTag())) {
                index = i;
                break;
            }
        }

        //只保留一个iCLoud用户，登录新的之后就覆盖之前的用户信息
        if ("iclouddrive".equals(cloudTag)) {
            // An iCloud login replaces the previous iCloud account and never touches users, so the
            // index found above is not used for it.
            iCloudUsers.clear();
            iCloudUsers.add(user);
        } else {
            if (index == -1) {
                users.add(user);
            } else {
                // Updates by removing and appending, so the updated account moves to the end:
                // updating A in [A, B, C] gives [B, C, A].
                users.remove(index);
                users.add(user);
            }
        }

    }

    /**
     * 移除用户
     */
    public synchronized void remove(CloudUser user) {
        // Works on a new list read from preferences with the in-memory iCloud entries appended;
        // the saved list and the users field get it without the iCloud entries.
        List<CloudUser> localUsers = this.getUsers();

        if (localUsers == null) {
            return;
        }

        for (int i = 0; i < localUsers.size(); i++) {
            CloudUser item = localUsers.get(i);
            if (item.getCloudUserInfo().getUserAccount().equals(user.getCloudUserInfo().getUserAccount()) && item.getCloudUserInfo().getCloudTag().equals(user.getCloudUserInfo().getCloudTag())) {
                localUsers.remove(i);
                break;
            }
        }

        // Detection uses the auth tag while the match above uses the info fields; the iCloud entry
        // is matched by account alone.
        if ("iclouddrive".equals(user.getCloudUserAuth().getCloudTag())) {
            for (int i = 0; i < iCloudUsers.size(); i++) {
                CloudUser item = iCloudUsers.get(i);
                if (item.getCloudUserInfo().getUserAccount().equals(user.getCloudUserInfo().getUserAccount())) {
                    iCloudUsers.remove(i);
                    break;
                }
            }
        }
        // Drops the appended iCloud entries by object identity or equals before saving, because
        // they came from getUsers.
        localUsers.removeAll(iCloudUsers);
        users = localUsers;

        this.clearUser();
        // When the list is empty only the empty string stays saved; getUsers then gets null from
        // Gson and returns an empty list.
        if (localUsers.size() > 0) {
            String jsonStr = new Gson().toJson(localUsers);
            this.saveUser(jsonStr);
        }
    }

    /**
     * 移除用户
     */
    public synchronized void remove(CloudUserAuth cloudUserAuth) {
        List<CloudUser> localUsers = this.getUsers();
        if (localUsers == null) {
            return;
        }
        for (int i = 0; i < localUsers.size(); i++) {
            // Matches on refresh token and removes only the first match; iCloudUsers is left
            // unchanged, so a removed iCloud entry reappears on the next getUsers.
            if (localUsers.get(i).getCloudUserAuth().getRefershToken().equals(cloudUserAuth.getRefershToken())) {
                localUsers.remove(i);
                break;
            }
        }
        localUsers.removeAll(iCloudUsers);
        users = localUsers;
        this.clearUser();
        if (localUsers.size() > 0) {
            String jsonStr = new Gson().toJson(localUsers);
            this.saveUser(jsonStr);
        }
    }

    /**
     * 获取用户列表
     */
    public List<CloudUser> getUsers() {
        Context context = MainApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // "no" marks a key that was never written; in that case the iCloud entries are not
        // appended.
        String jsonStr = preferences.getString("cloud_user", "no");
        if ("no".equals(jsonStr)) {
            return new ArrayList<CloudUser>();
        } else {
            // Gson builds a new list on each call, so callers may change it without affecting
            // users.
            List<CloudUser> users = new Gson().fromJson(jsonStr, new TypeToken<List<CloudUser>>() {
            }.getType());
            if (users == null) {
                users = new ArrayList<CloudUser>();
            }
            if (iCloudUsers != null && !iCloudUsers.isEmpty()){
                users.addAll(iCloudUsers);
            }
            return users;
        }
    }

    private void clearUser() {
        Context context = MainApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key, and commit writes synchronously.
        editor.putString("cloud_user", "");
        editor.commit();
    }

    private void saveUser(String jsonStr) {
        Context context = MainApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cloud_user", jsonStr);
        editor.commit();
    }
}
