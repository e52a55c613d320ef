package com.zenrivio.anytrans;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as Android would (MainApplication, then an activity through
 * onResume, and the services it starts), saves a PNG of the screen under target/ and prints the
 * texts it shows. Not part of the test run; README tells how to call it:
 * mvn test -Dtest=StartApp -Dactivity=CLASS -Dextras=key=value,key=value
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.zenrivio.anytrans.view.activity.MainActivity");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        startServices();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        File png = new File("target/screen-" + cls.getSimpleName() + ".png");
        save(root, png);
        System.out.println("Screen of " + name + " saved to " + png.getAbsolutePath());
        for (String text : texts(root, new ArrayList<>())) {
            System.out.println("  text: " + text);
        }
    }

    static void startServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = app.getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            try {
                Class<? extends android.app.Service> service =
                        Class.forName(component.getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(service, started).create().startCommand(0, 1);
                System.out.println("Started service " + component.getClassName());
            } catch (Exception e) {
                System.out.println("Service " + component.getClassName() + " failed: " + e);
            }
        }
    }

    static void save(View root, File png) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static List<String> texts(View view, List<String> into) {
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
