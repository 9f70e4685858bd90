package com.prilaro.magicintuition;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galberen.supportfam.FloatingActionsMenu;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.stubs.RecordsServer;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** The records server's stand-in of the running app (see {@link #startRecordsServer()}). */
    public static RecordsServer records;

    private AppHost() {
    }

    /**
     * Looked up on each call because Robolectric makes a new application for every test.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the launcher sends: the manifest's MAIN / LAUNCHER activity of this package. */
    public static Intent launcherIntent() {
        // Resolved through the package manager, so it follows whatever activity the manifest
        // declares rather than a class named here.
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
        // The server must be up and its URL stored before the activity is created, so anything the
        // app reads while starting already points at it.
        startRecordsServer();
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // real launch does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs what the activity posted while starting, so its dialogs and loads are in place
        // before the test looks.
        idle();
        return controller;
    }

    /** Starts the app and taps the views with the given ids in turn, as a user opens a screen. */
    public static MainActivity open(int... views) {
        MainActivity activity = launch().get();
        // Each tap is followed by idle, so the screen it opens is in place before the next id is
        // looked up; an id that is not in the current layout gives null and a
        // NullPointerException.
        for (int view : views) {
            activity.findViewById(view).performClick();
            idle();
        }
        return activity;
    }

    /** The name of the screen on top of the back stack, "" when it is empty. */
    public static String topScreen(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        // The last entry is the top; its name is whatever name went to addToBackStack, which may
        // be null.
        return n == 0 ? "" : fm.getBackStackEntryAt(n - 1).getName();
    }

    /** The dialog of the dialog fragment shown under tag. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(FragmentActivity activity, String tag) {
        // A missing fragment fails with its tag; the cast to T is unchecked, so asking for the
        // wrong dialog type fails with a ClassCastException in the caller.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            throw new AssertionError("no dialog " + tag);
        }
        return (T) fragment.getDialog();
    }

    /** Adds a reminder on the reminders screen through the FAB and the time dialog. */
    public static void addReminder(MainActivity activity, int hour, int minute) {
        ((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).getAddButton().performClick();
        // Lets the time dialog that the add button opens be shown before pickTime looks it up by
        // tag.
        idle();
        pickTime(activity, hour, minute);
    }

    /** Picks hour:minute in the open time dialog and presses its OK button. */
    public static void pickTime(MainActivity activity, int hour, int minute) {
        TimePickerDialog dialog = dialog(activity, "TIME_DLG");
        // updateTime only sets the picker; the app receives the time through the positive button's
        // listener.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The next alarm the app has set, or null. */
    public static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // The earliest alarm Robolectric has recorded on the AlarmManager, left in place.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The number in the first column of the first row that sql gives. */
    public static long number(SQLiteDatabase db, String sql) {
        // The cursor is closed by try-with-resources; sql must give at least one row, since
        // getLong reads the first row without checking that it exists.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Starts the records server's stand-in on a free port and points the app's records setting at it. */
    private static void startRecordsServer() {
        // One server serves until reset; port 0 lets the system choose a free port.
        if (records == null) {
            try {
                records = RecordsServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Written on every launch, even when the server already runs, because each test starts
        // with fresh preferences; commit writes at once, so the app sees the value when it starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("recordsUrlPref", records.baseUrl()).commit();
    }

    /** Runs what the main looper holds, the app's delayed tasks included. */
    public static void idle() {
        // One idle runs the tasks that are due now; tasks they post are run by up to 20 further
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // AsyncTasks run on real threads; their onPostExecute comes back to the main looper.
        for (int i = 0; i < 3; i++) {
            // Each pass waits for queued AsyncTasks to finish in the background and then runs what
            // they posted back; three passes cover tasks that start from another task's result, up
            // to that depth.
            awaitAsyncTasks();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the looper clock by 5 seconds also runs posts delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    /** Waits until the AsyncTasks executed so far (AsyncTask's serial executor) have run in the background. */
    private static void awaitAsyncTasks() {
        // The serial executor runs tasks one at a time in order, so when this empty marker is
        // done, every task queued before it is done too.
        java.util.concurrent.FutureTask<Void> marker = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            // The wait is limited to 10 seconds; a timeout or failure becomes an AssertionError.
            marker.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG file and returns it. */
    public static File screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from a zero size before the window is laid out,
        // which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has a window of its own: each one showing is drawn centred over the dimmed screen.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View window = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && window.getWidth() > 0) {
                // Black with alpha 0x99 (153 of 255) darkens what has been drawn so far.
                canvas.drawColor(0x99000000);
                // save and restore undo the translation, so the next dialog is placed from the
                // origin again.
                canvas.save();
                // Centres the dialog, e.g. a 600 px wide dialog on a 720 px wide screen starts at
                // (720 - 600) / 2 = 60.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // FileOutputStream does not create directories; the absolute file keeps getParentFile from
        // returning null for a bare file name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /**
     * Starts the app again as the restart that a language change asks for does: a new process, whose
     * MainApplication starts with what is stored.
     */
    public static void restart() throws Exception {
        // State is cleared first, so the new MainApplication finds only what is stored, as a fresh
        // process would.
        reset();
        MainApplication application = new MainApplication();
        // It takes the base context of Robolectric's application, so both read the same
        // preferences and files.
        application.attachBaseContext(((android.app.Application) app()).getBaseContext());
        application.onCreate();
    }

    /** Puts the app's static state back as a new process has it. */
    public static void reset() throws Exception {
        // Every static, non-final field of PresenterRegistry is set to null, so fields added later
        // are cleared without being listed here.
        for (Field f : PresenterRegistry.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        setStatic("com.prilaro.magicintuition.presenter.chart.AppBootstrap", "initialized", false);
        // The open helper is closed before its instance is dropped, so no connection stays open
        // and the next test opens the database again.
        Field database = Class.forName("com.prilaro.magicintuition.database.DatabaseHelper").getDeclaredField("sInstance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) database.get(null)).close();
        }
        setStatic("com.prilaro.magicintuition.database.DatabaseHelper", "sInstance", null);
        setStatic("com.prilaro.magicintuition.database.AsyncDatabase", "instance", null);
        setStatic("com.prilaro.magicintuition.common.helpers.Toasts", "currentToast", null);
        setStatic("com.prilaro.magicintuition.common.helpers.SnackbarHelper", "snackbar", null);
        setStatic("com.prilaro.magicintuition.presenter.license.StoreBilling", "paid", false);
        // presenter comes from SharedBuffers; its fields are set back directly.
        presenter.ready = false;
        presenter.context = null;
        // The server stops last; the next launch starts a new one on a new port.
        if (records != null) {
            records.stop();
            records = null;
        }
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        // A renamed class or field fails here with an exception rather than being passed over.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
