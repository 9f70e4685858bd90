package com.prilaro.magicintuition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does under Robolectric: the manifest's MainApplication is already made by the
 * runner, and the activity that the MAIN / LAUNCHER intent names is started with that intent. The app keeps
 * its state in statics that live as long as the class loader, which Robolectric shares between tests, so
 * {@link #reset()} puts them back as a new process would have them.
 */
public final class AppHost implements SharedBuffers {

    private AppHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the launcher sends: the manifest's MAIN / LAUNCHER activity of this package. */
    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN / LAUNCHER activity in the manifest");
        }
        return intent;
    }

    public static ActivityController<MainActivity> launch() {
        return launch(launcherIntent());
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs what the main looper holds, the app's delayed tasks included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    /** Draws the activity's window into a PNG file and returns it. */
    public static File screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** Puts the app's static state back as a new process has it. */
    public static void reset() throws Exception {
        for (Field f : PresenterRegistry.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        setStatic("com.prilaro.magicintuition.presenter.chart.AppBootstrap", "initialized", false);
        setStatic("com.prilaro.magicintuition.database.DatabaseHelper", "sInstance", null);
        setStatic("com.prilaro.magicintuition.database.AsyncDatabase", "instance", null);
        setStatic("com.prilaro.magicintuition.common.helpers.Toasts", "currentToast", null);
        setStatic("com.prilaro.magicintuition.common.helpers.SnackbarHelper", "snackbar", null);
        presenter.ready = false;
        presenter.context = null;
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
