/*
 * Base class for the Robolectric tests. Its helpers start screens, answer their dialogs, read
 * lists, drawables and toasts, and read or write the app's database directly. ActivityController
 * moves screens through their lifecycle, and a dialog is found as the latest one ShadowDialog
 * recorded. Every helper that clicks then idles the main looper, so posted work has run before the
 * test asserts. The database helpers open a fresh DBHelper on each call and close it, so they work
 * before launch as well as between taps.
 */
package ru.alberel.ToDoList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does: from the launcher, through its dialogs and lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the launcher starts. */
    ActivityController<ScrollingActivity> launch() {
        // Only the intent's action, category and extras come from the launcher entry; the class
        // built here is always ScrollingActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ScrollingActivity.class, intent).setup();
    }

    /** Brings a screen back to the front, as returning to it from another does. */
    static <T extends Activity> T returnTo(ActivityController<T> controller) {
        // Runs onRestart, onStart and onResume, so whatever the screen reads again there reflects
        // changes made on the other screen.
        return controller.pause().stop().restart().start().resume().get();
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call for the same
        // start gets nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into the open dialog's text field and presses one of its buttons. */
    static void answer(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first EditText found depth-first is filled; a dialog without one fails here
        // with a NullPointerException.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(button);
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when none matches.
     */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void longPress(ListView list, int position) {
        // Calls the listener directly with no item view and the position as id, so the listener
        // sees neither a real row view nor a database id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static String row(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    /** The drawable resource that an image view shows. */
    static int drawn(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The drawable resource that a view has as its background. */
    static int background(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs a tap that recreates its screen and returns the new instance. */
    Activity recreatedBy(Runnable tap) {
        // A one-element array lets the anonymous callback hand the activity back; it holds the
        // last activity created, or null if the tap created none.
        final Activity[] created = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created[0] = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    void exec(String sql, Object... args) {
        // Going through DBHelper rather than opening the file means the settings table already
        // exists when a test changes a value before launch.
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    void setSetting(String name, int value) {
        exec("update settings set param_value = ? where param_name = ?", value, name);
    }

    String setting(String name) {
        return query("select param_value from settings where param_name = ?", name);
    }

    /** The first column of the first row of a query on the app's database. */
    String query(String sql, String... args) {
        SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            // Null when the query has no rows, which the tests use to check that a table was
            // dropped.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
