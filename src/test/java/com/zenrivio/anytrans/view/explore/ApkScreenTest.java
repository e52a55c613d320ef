package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkScreenTest {

    private static void install(ShadowPackageManager packages, String name, String label, int size) throws Exception {
        File apk = PhoneMedia.file("apps/" + name + ".apk", size);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        packages.installPackage(info);
    }

    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    /** J16: the installed apps are listed by name; Delete uninstalls the selected one through the system. */
    @Test
    public void installedAppsAreListedAndUninstalled() throws Exception {
        PhoneMedia.install();
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(packages, "org.example.zebra", "Zebra", 3000);
        install(packages, "org.example.atlas", "Atlas", 1000);

        Activity screen = Robolectric.buildActivity(ApkActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.apk_list);
        PhoneMedia.waitFor(() -> rows(list).contains("Zebra") && rows(list).contains("Atlas"));
        assertTrue(rows(list), rows(list).indexOf("Atlas") < rows(list).indexOf("Zebra"));

        screen.findViewById(R.id.select).performClick();
        PhoneMedia.waitFor(() -> !list.isLayoutRequested());
        Touch.tapRow(list, 1);
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Delete");
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:org.example.zebra"), uninstall.intent.getData());

        packages.deletePackage("org.example.zebra");
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        PhoneMedia.waitFor(() -> !rows(list).contains("Zebra"));
        assertTrue(rows(list).contains("Atlas"));
        assertFalse(shadow.getNextStartedActivityForResult() != null);
    }
}
