package com.zenrivio.anytrans.model.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.Wait;
import com.zenrivio.anytrans.broadcast.AdminReceiver;
import com.zenrivio.anytrans.model.TableProvider;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.activity.UninstallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory reset asked for by the desktop client over the phone's HTTP server, with the app's home
 * screen open as it is while a computer is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;

    @Before
    public void openTheApp() throws Exception {
        DesktopSide.claimPorts();
        home = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class));
        DesktopSide.waitPort(8099);
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // screens the home screen opened at its start
        }
    }

    @After
    public void closeTheApp() {
        home.pause().stop().destroy();
    }

    /** Waits for the app to start a screen with this action or this class name. */
    private Intent started(String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        Wait.until("the screen opened", () -> {
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                String screen = next.getComponent() == null ? null : next.getComponent().getClassName();
                if (action.equals(next.getAction()) || action.equals(screen)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * /reset: without admin rights the app asks for them, from the home screen that is open, and
     * remembers to wipe; once granted it wipes.
     */
    @Test
    public void resetAsksForDeviceAdminThenWipes() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager policy = Shadows.shadowOf(dpm);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);

        DesktopSide.Reply reply = DesktopSide.get("/reset");
        assertEquals(reply.toString(), 200, reply.code);
        assertTrue(reply.body, reply.body.contains("OK"));
        Intent ask = started(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(SavePreference.getBoolean(app, "wipe"));
        assertEquals(0, policy.getWipeCalledTimes());

        // the home screen is closed and opened again: a new /reset asks from the open screen
        home.pause().stop().destroy();
        home = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class));
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // screens the home screen opened at its start
        }
        List<Context> askedFrom = new ArrayList<>();
        Instrumentation.ActivityMonitor starts = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
                    askedFrom.add(who);
                }
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(starts);
        try {
            assertEquals(200, DesktopSide.get("/reset").code);
            started(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        } finally {
            InstrumentationRegistry.getInstrumentation().removeMonitor(starts);
        }
        assertEquals(1, askedFrom.size());
        assertSame(home.get(), askedFrom.get(0));

        // the user activates the app as device admin: Android tells its admin receiver
        policy.setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        Wait.until("the wipe", () -> policy.getWipeCalledTimes() == 1);
    }

    /** /reset/new: storage, contacts, calendars, call log and messages are erased, then the uninstall screen opens. */
    @Test
    public void newResetErasesThePhoneAndOpensTheUninstallScreen() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        userApp("com.example.notes", "Notes");
        userApp("com.example.maps", "Maps");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        TableProvider contacts = TableProvider.register(ContactsContract.AUTHORITY);
        contact(1, 7, "Ann Lee", "5550001");
        TableProvider calendars = TableProvider.register(CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "ann@mail.example");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0);
        insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        TableProvider calls = TableProvider.register(CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5550001");
        call.put(CallLog.Calls.DATE, 1000);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 30);
        insert(CallLog.Calls.CONTENT_URI, call);
        TableProvider sms = TableProvider.register("sms");
        TableProvider mms = TableProvider.register("mms");
        ContentValues message = new ContentValues();
        message.put("address", "5550001");
        message.put("body", "hello");
        insert(Uri.parse("content://sms"), message);
        ContentValues picture = new ContentValues();
        picture.put("thread_id", 1);
        insert(Uri.parse("content://mms"), picture);

        DesktopSide.Reply reply = DesktopSide.get("/reset/new");
        assertEquals(reply.toString(), 200, reply.code);
        assertTrue(reply.body, reply.body.contains("reset success"));

        assertEquals(0, Environment.getExternalStorageDirectory().listFiles().length);
        assertEquals(0, contacts.count("data", null));
        assertEquals(0, contacts.count("raw_contacts", null));
        assertEquals(0, calendars.count("calendars", null));
        assertEquals(0, calls.count("calls", null));
        assertEquals(0, sms.count("root", null));
        assertEquals(0, mms.count("root", null));

        // the uninstall screen lists the user's apps; the home screen opens the system uninstaller for the first
        Activity screen = Robolectric.buildActivity(UninstallActivity.class, started(UninstallActivity.class.getName())).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        Wait.until("the two apps listed", () -> list.getChildCount() == 2);
        String first = Touch.texts(list.getChildAt(0));
        assertTrue(first + " / " + Touch.texts(list.getChildAt(1)), Touch.texts(list).contains("Notes") && Touch.texts(list).contains("Maps"));
        assertTrue(first, first.contains(screen.getString(R.string.uninstalling)));
        Intent uninstall = started(Intent.ACTION_DELETE);
        String label = uninstall.getData().getSchemeSpecificPart().equals("com.example.notes") ? "Notes" : "Maps";
        assertTrue(uninstall.getData() + " / " + first, first.startsWith(label));
    }

    private void userApp(String packageName, String label) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[100]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void contact(int id, int rawId, String name, String phone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.NAME_RAW_CONTACT_ID, rawId);
        insert(ContactsContract.Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.RawContacts._ID, rawId);
        values.put(ContactsContract.RawContacts.CONTACT_ID, id);
        insert(ContactsContract.RawContacts.CONTENT_URI, values);
        data(id, rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        data(id, rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
    }

    private static void data(int id, int rawId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, id);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, 2);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
