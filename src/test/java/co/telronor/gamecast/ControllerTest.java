/*
 * Checks MainActivity's controller screen and settings page once licensed: saved preferences and
 * their defaults, the Wi-Fi prompt, the view flipper between controller and settings, the
 * vibration and touch pad boxes, nickname editing, immersive mode, the store link and the Cast
 * chooser. Each test starts a fresh activity through ScreenTestBase and drives it by clicks and
 * taps, reading results from views, preferences and Robolectric shadows.
 */
package co.telronor.gamecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.cast.CastDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends ScreenTestBase {

    @Test
    public void settingsLoadSavedValuesOrDefaults() {
        startLicensed();
        // Defaults with nothing saved: nickname Build.MODEL, vibration and touch pad on.
        assertEquals(Build.MODEL, ((Button) view(R.id.buttonSettingsNickname)).getText().toString());
        assertTrue(((CheckBox) view(R.id.checkVibration)).isChecked());
        assertTrue(((CheckBox) view(R.id.checkTouchPad)).isChecked());

        // Committed before the second start, which must load these instead of the defaults.
        prefs().edit().putString("pref_nickname", "Zed").putBoolean("pref_vibrate", false)
                .putBoolean("pref_touchpad", false).commit();
        startLicensed();
        assertEquals("Zed", ((Button) view(R.id.buttonSettingsNickname)).getText().toString());
        assertFalse(((CheckBox) view(R.id.checkVibration)).isChecked());
        assertFalse(((CheckBox) view(R.id.checkTouchPad)).isChecked());
    }

    @Test
    public void wifiOffOffersToEnableIt() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before start, so the activity must open with the enable-Wi-Fi dialog.
        wifi.setWifiEnabled(false);
        startLicensed();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.action_wifi), shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        // The negative button only dismisses; Wi-Fi stays off.
        assertFalse(wifi.isWifiEnabled());

        // Wi-Fi is still off, so a new activity asks again; this time the positive button turns it
        // on.
        startLicensed();
        dialog = latestAlert();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void menuShowsSettingsAndBackReturns() {
        startLicensed();
        ViewFlipper flipper = view(R.id.view_flipper);
        click(view(R.id.ButtonMenu));
        // Child 1 is the settings page, child 0 the controller.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(flipper.getInAnimation() != null && flipper.getOutAnimation() != null);
        click(view(R.id.buttonSettingsBack));
        assertEquals(0, flipper.getDisplayedChild());

        click(view(R.id.ButtonMenu));
        // Back on the settings page returns to the controller; a second Back there does not finish
        // the activity.
        pressBack();
        assertEquals(0, flipper.getDisplayedChild());
        pressBack();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(activity.isFinishing());
    }

    /**
     * Sends the down and up pair of a hardware key press, then runs posted work.
     */
    void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void vibrationBoxSavesAndGatesTheReleasePulse() {
        startLicensed();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The box starts checked, so this click turns vibration off; the fallback true in
        // getBoolean proves a false was written.
        click(view(R.id.checkVibration));
        assertFalse(prefs().getBoolean("pref_vibrate", true));
        tap(view(R.id.ButtonA));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        click(view(R.id.checkVibration));
        assertTrue(prefs().getBoolean("pref_vibrate", false));
        tap(view(R.id.ButtonA));
        // With it on, the same tap gives an 80 ms pulse.
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void touchPadBoxSwitchesLayout() {
        startLicensed();
        // Touch pad on by default: pad background, pad weight 620, column 0 weight 490, columns 1
        // and 2 gone.
        assertLayout(R.drawable.controller_pad, 620, 490, View.GONE);
        click(view(R.id.checkTouchPad));
        assertFalse(prefs().getBoolean("pref_touchpad", true));
        // Off: plain background, weights 200 and 170, and the other columns visible.
        assertLayout(R.drawable.controller, 200, 170, View.VISIBLE);
    }

    void assertLayout(int background, float padWeight, float column0Weight, int otherColumns) {
        assertEquals(background, shadowOf(((View) view(R.id.llController)).getBackground()).getCreatedFromResId());
        // Delta 0: weights must match exactly.
        assertEquals(padWeight, ((LinearLayout.LayoutParams) ((View) view(R.id.touchPad)).getLayoutParams()).weight, 0);
        assertEquals(column0Weight, ((LinearLayout.LayoutParams) ((View) view(R.id.column0)).getLayoutParams()).weight, 0);
        assertEquals(otherColumns, ((View) view(R.id.column1)).getVisibility());
        assertEquals(otherColumns, ((View) view(R.id.column2)).getVisibility());
        View root = activity.getWindow().getDecorView();
        // Lays the window out at exactly 480 by 800 so each button has a computed size before it
        // is checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int id : new int[] {R.id.ButtonA, R.id.ButtonB, R.id.ButtonPLAY, R.id.ButtonHOME, R.id.ButtonCast, R.id.ButtonMenu}) {
            View v = view(id);
            // Each listed button must be shown with nonzero size in both layouts.
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
    }

    @Test
    public void nicknameDialogSavesOnlyAChangedName() {
        startLicensed();
        Button nickname = view(R.id.buttonSettingsNickname);
        click(nickname);
        AlertDialog dialog = latestAlert();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The dialog opens with the current name.
        assertEquals(Build.MODEL, input.getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK with the name unchanged saves nothing.
        assertNull(prefs().getString("pref_nickname", null));

        click(nickname);
        ((EditText) shadowOf(latestAlert()).getView()).setText("Zed");
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(prefs().getString("pref_nickname", null));
        // Cancel drops the typed name: nothing saved, label unchanged.
        assertEquals(Build.MODEL, nickname.getText().toString());

        click(nickname);
        ((EditText) shadowOf(latestAlert()).getView()).setText("Zed");
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Zed", prefs().getString("pref_nickname", null));
        // OK with a changed name saves it and relabels the button.
        assertEquals("Zed", nickname.getText().toString());
    }

    @Test
    public void tapOnSpaceTogglesImmersiveMode() {
        startLicensed();
        View decor = activity.getWindow().getDecorView();
        // Layout flags only, kept while the bars show; hidden adds hide-navigation, fullscreen and
        // immersive.
        int layoutOnly = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int hidden = layoutOnly | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // The activity starts with bars hidden; each click on space_4_0 toggles between the two
        // flag sets.
        assertEquals(hidden, decor.getSystemUiVisibility());
        click(view(R.id.space_4_0));
        assertEquals(layoutOnly, decor.getSystemUiVisibility());
        click(view(R.id.space_4_0));
        assertEquals(hidden, decor.getSystemUiVisibility());
    }

    @Test
    public void rateUsOpensTheStore() {
        startLicensed();
        click(view(R.id.btnRateUs));
        assertEquals("market://details?id=co.telronor.gamecast",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void castButtonOpensChooserWithTheAppsRoutes() {
        startLicensed();
        // Two routes under different app ids; only the one under YOUR_CAST_APP_ID should be
        // listed, so the test expects the activity's selector to use that id.
        new CastDevice("Living room").addTo(MediaRouter.getInstance(activity), "YOUR_CAST_APP_ID");
        new CastDevice("Other app").addTo(MediaRouter.getInstance(activity), "OTHER_APP");
        click(view(R.id.ButtonCast));
        MediaRouteChooserDialog chooser = (MediaRouteChooserDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ListView list = chooser.findViewById(android.R.id.list);
        // One item: the Other app route and the router's own Phone route, which has no category,
        // are filtered out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Living room", list.getAdapter().getItem(0));
    }
}
