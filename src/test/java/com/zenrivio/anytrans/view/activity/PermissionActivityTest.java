package com.zenrivio.anytrans.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zenrivio.anytrans.PermissionAnswer;
import com.zenrivio.anytrans.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anytrans.model.message.MessagePermissionProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static PermissionActivity open(String kind, String permissionRequire) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE")
                .setClass(app, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("permissionKind", kind);
        if (permissionRequire != null) {
            intent.putExtra("permissionRequire", permissionRequire);
        }
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void permissionsAsksForTheMissingOnesAndClosesOnEitherAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        String json = "[\"android.permission.READ_SMS\",\"android.permission.READ_CONTACTS\",\"android.permission.READ_CALL_LOG\"]";

        PermissionActivity denied = open("permissions", json);
        ShadowActivity.PermissionsRequest request = PermissionAnswer.answer(denied, false);
        assertEquals(222, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG),
                Arrays.asList(request.requestedPermissions));
        assertTrue(denied.isFinishing());
        assertFalse(denied.checkSelfPermission(Manifest.permission.READ_CONTACTS) == 0);

        PermissionActivity granted = open("permissions", json);
        PermissionAnswer.answer(granted, true);
        assertTrue(granted.isFinishing());
        assertEquals(0, granted.checkSelfPermission(Manifest.permission.READ_CALL_LOG));
    }

    @Test
    public void permissionsWithoutAListClosesWithoutAsking() {
        for (String json : new String[]{null, "[]", "null"}) {
            PermissionActivity activity = open("permissions", json);
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
    }

    @Test
    public void setDefaultSmsAppAsksForTheRoleAndMarksTheStepDoneOnEitherAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        for (int answer : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(false);
            PermissionActivity activity = open("setDefaultSMSApp", null);
            ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.intent.getAction());
            assertEquals(RoleManager.ROLE_SMS, ask.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
            assertFalse(activity.isFinishing());

            shadowOf(activity).receiveResult(ask.intent, answer, null);
            assertTrue(MessagePermissionProcess.getInstance().setSMSDefaultAppFinish);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void resetDefaultSmsAppOpensThePreviousSmsAppAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, launcher);
        MessagePermissionProcess.getInstance().setDefaultSmsApp("com.example.sms");
        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(false);

        PermissionActivity activity = open("resetDefaultSMSApp", null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.sms", opened.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        // later set/reset requests are not blocked
        assertTrue(MessagePermissionProcess.getInstance().setSMSDefaultAppFinish);
    }

    @Test
    public void secondarySdcardRecordsTheChosenCardOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Uri phone = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        Object[][] answers = {
                {Activity.RESULT_CANCELED, null, ""},
                {Activity.RESULT_OK, phone, ""},
                {Activity.RESULT_OK, card, card.toString()},
        };
        for (Object[] answer : answers) {
            PermissionActivity activity = open("secondary_sdcard", null);
            ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());
            assertEquals(1002, ask.requestCode);
            Intent data = answer[1] == null ? null : new Intent().setData((Uri) answer[1]);
            shadowOf(activity).receiveResult(ask.intent, (int) answer[0], data);
            assertTrue(activity.isFinishing());
            assertEquals(answer[2], RecordUtil.getInstance().read(app));
        }
    }
}
