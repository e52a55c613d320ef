package com.zenrivio.anytrans;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Does under Robolectric what Android does around an app's start: creates the manifest's content
 * providers, answers bindService with the real service, runs the services the app starts, and
 * draws and reads the screen.
 */
public final class AppStart {
    private static final java.util.Set<String> BOUND = new java.util.HashSet<>();

    private AppStart() {
    }

    /** Providers and bindable services, then the activity through onResume, then started services. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> service = Class.forName(info.name).asSubclass(Service.class);
            ComponentName component = new ComponentName(app, service);
            Intent bind = new Intent().setComponent(component);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, component, null);
            if (service.getSimpleName().equals("RadarService")) {
                Service created = Robolectric.buildService(service, bind).create().get();
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, component, created.onBind(bind));
                BOUND.add(info.name);
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        startServices();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs each service the app asked Android to start. */
    public static void startServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = app.getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                System.out.println("Not started (no component): " + started);
                continue;
            }
            String name = started.getComponent().getClassName();
            if (BOUND.contains(name)) {
                continue;
            }
            try {
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().startCommand(0, 1);
                System.out.println("Started service " + name);
            } catch (Exception e) {
                System.out.println("Service " + name + " failed: " + e);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible text views, in the order of the view tree. */
    public static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
