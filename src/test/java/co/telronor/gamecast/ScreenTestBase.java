/*
 * Holds the helpers every screen test uses: start and startLicensed build MainActivity and keep it
 * in shared fields that the view, field and licenceCallback helpers read, so one of them must run
 * first. The action helpers idle the main looper after acting, so work the activity posted has run
 * before a test asserts.
 */
package co.telronor.gamecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Starts MainActivity as Robolectric's host does and acts on it as a user would. */
abstract class ScreenTestBase {
    /**
     * Kept so tests can drive the lifecycle further, as CastTest does with pause and stop.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts the activity; the licence stand-in refuses every check. */
    MainActivity start() {
        // setup runs create, start, post-create, resume and visible; a later call replaces both
        // fields.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the activity and goes behind the licence check, as a test may: its own allow call. */
    MainActivity startLicensed() {
        start();
        licenceCallback().allow(Policy.LICENSED);
        idle();
        return activity;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    LicenseCheckerCallback licenceCallback() {
        return (LicenseCheckerCallback) field("mLicenseCheckerCallback");
    }

    /**
     * Looks only at fields MainActivity itself declares; a missing name fails the test with an
     * AssertionError.
     */
    Object field(String name) {
        try {
            Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Down time equals event time and the event is recycled after dispatch, so a view must not
     * keep it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }
}
