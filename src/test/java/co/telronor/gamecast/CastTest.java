/*
 * Drives the Cast path of MainActivity: startWithDevice puts a named device route on the app's
 * MediaRouter, chooseDevice picks it in the chooser, and each test compares the JSON strings the
 * device received, in order, with the expected join, key, nickname, mute and leave messages. The
 * Cast button's background and text show whether a player channel is held. Every test calls
 * startWithDevice first, as it sets the shared fields.
 */
package co.telronor.gamecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.media.MediaRouter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends ScreenTestBase {
    /**
     * Namespace of the app's channel; messages under any other one leave the player id unchanged.
     */
    static final String NS = "urn:x-cast:co.telronor.gamecast";
    /**
     * A joined reply giving channel 7, which the Cast button's text then shows.
     */
    static final String JOINED_7 = "{\"type\":\"joined\",\"channel\":7}";

    CastDevice device;
    /**
     * Fetched once but read after later actions, so it grows as the app sends.
     */
    List<String> received;
    Button cast;

    /** The host's part: Play services on the device (or not) and a Cast device on the router. */
    void startWithDevice(boolean playServices) {
        // With this package installed the activity finds Play services; passing false makes it
        // show the Play services error instead.
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        }
        startLicensed();
        device = new CastDevice("Living room");
        // Filed under the activity's GAMINGCAST_APPID, read by reflection, so the route matches
        // its selector and shows in the chooser.
        device.addTo(MediaRouter.getInstance(activity), (String) field("GAMINGCAST_APPID"));
        received = device.getReceivedMessages();
        cast = view(R.id.ButtonCast);
    }

    /** The user taps Cast and picks the device in the chooser. */
    void chooseDevice() {
        click(cast);
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        // Runs posted work so the join and player id are in place before the test asserts.
        idle();
    }

    /**
     * E.g. key("keydown", 37) gives {"type":"keydown","value":37,"channel":1}; channel 1 is the
     * first player's, and field order matters since messages are compared as strings.
     */
    static String key(String type, int value) {
        return "{\"type\":\"" + type + "\",\"value\":" + value + ",\"channel\":1}";
    }

    int castBackground() {
        return shadowOf(cast.getBackground()).getCreatedFromResId();
    }

    /**
     * After leaving: off icon, no player id, router back on its default route.
     */
    void assertLeftAndReset() {
        assertEquals(R.drawable.ic_cast_dark_off, castBackground());
        assertEquals("", cast.getText().toString());
        assertEquals(MediaRouter.getInstance(activity).getDefaultRoute(),
                MediaRouter.getInstance(activity).getSelectedRoute());
    }

    @Test
    public void choosingTheDeviceJoinsAndShowsThePlayerId() {
        startWithDevice(true);
        chooseDevice();
        assertEquals(Arrays.asList("{\"type\":\"join\",\"appver\":\"1.0\",\"devname\":\"" + Build.MODEL
                + "\",\"secured\":true}"), received);
        assertEquals(R.drawable.ic_cast_dark_on, castBackground());
        assertEquals("1", cast.getText().toString());
    }

    @Test
    public void keysSendDownAndUpOnceJoined() {
        // Written before start so the activity reads it then; ControllerTest shows it makes
        // columns 1 and 2 visible.
        prefs().edit().putBoolean("pref_touchpad", false).commit();
        startWithDevice(true);
        tap(view(R.id.ButtonA));
        assertTrue(received.isEmpty());

        chooseDevice();
        int[] ids = {R.id.ButtonDUp, R.id.ButtonDDown, R.id.ButtonDLeft, R.id.ButtonDRight,
                R.id.ButtonA, R.id.ButtonB, R.id.ButtonPLAY, R.id.ButtonHOME};
        KeyMapping[] keys = {KeyMapping.UP, KeyMapping.DOWN, KeyMapping.LEFT, KeyMapping.RIGHT,
                KeyMapping.A, KeyMapping.B, KeyMapping.PLAY, KeyMapping.HOME};
        for (int i = 0; i < ids.length; i++) {
            tap(view(ids[i]));
            // received[0] is the join, so button i gives keydown at 1 + 2i and keyup at 2 + 2i: UP
            // at 1 and 2, HOME (i = 7) at 15 and 16; hence 17 in all.
            assertEquals(key("keydown", keys[i].getValue()), received.get(1 + 2 * i));
            assertEquals(key("keyup", keys[i].getValue()), received.get(2 + 2 * i));
        }
        assertEquals(17, received.size());
    }

    @Test
    public void touchPadSwipesSendTheirDirectionOnce() {
        startWithDevice(true);
        chooseDevice();
        View pad = view(R.id.touchPad);
        // Moves are built from the slop so each lands 1 + slop or more from the start.
        int slop = ViewConfiguration.get(activity).getScaledPagingTouchSlop();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // A tap with no swipe sends nothing and gives no pulse.
        tap(pad);
        assertEquals(1, received.size());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Past the slop on both axes: no direction.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // Both axes are 1 + slop from (100, 100), a diagonal, so no key is sent.
        touch(pad, MotionEvent.ACTION_MOVE, 101 + slop, 101 + slop);
        touch(pad, MotionEvent.ACTION_UP, 101 + slop, 101 + slop);
        assertEquals(1, received.size());

        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 99 - slop, 100);
        // A second move farther left still gives a single keydown; 37 is the leftward value.
        touch(pad, MotionEvent.ACTION_MOVE, 98 - 2 * slop, 100);
        touch(pad, MotionEvent.ACTION_UP, 98 - 2 * slop, 100);
        assertEquals(Arrays.asList(key("keydown", 37), key("keyup", 37)), received.subList(1, received.size()));

        // Left then up in one touch: left is released before up goes down.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 99 - slop, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 99 - slop, 98 - 2 * slop);
        touch(pad, MotionEvent.ACTION_UP, 99 - slop, 98 - 2 * slop);
        // subList(3) skips the join and the previous swipe's pair.
        assertEquals(Arrays.asList(key("keydown", 37), key("keyup", 37), key("keydown", 38), key("keyup", 38)),
                received.subList(3, received.size()));
    }

    void editNickname(String name) {
        click(view(R.id.buttonSettingsNickname));
        ((EditText) shadowOf(latestAlert()).getView()).setText(name);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void nicknameAndMuteAreSentOnlyWhileJoined() {
        startWithDevice(true);
        editNickname("Zed");
        click(view(R.id.btnMute));
        chooseDevice();
        // Before joining, rename and mute sent nothing, but the join carries the new name.
        assertEquals("{\"type\":\"join\",\"appver\":\"1.0\",\"devname\":\"Zed\",\"secured\":true}", received.get(0));
        assertEquals(1, received.size());

        editNickname("Kay");
        click(view(R.id.btnMute));
        assertEquals(Arrays.asList("{\"type\":\"nickname\",\"content\":\"Kay\",\"channel\":1}",
                "{\"type\":\"mute\",\"content\":\"toggle\",\"channel\":1}"), received.subList(1, 3));
    }

    @Test
    public void disconnectOrStoppingLeavesAndResets() {
        startWithDevice(true);
        chooseDevice();
        click(cast);
        MediaRouteControllerDialog dialog = (MediaRouteControllerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Living room", shadowOf(dialog).getTitle().toString());
        // button1 is Disconnect, which selects the default route; the app answers with leave.
        click(dialog.findViewById(android.R.id.button1));
        assertEquals("{\"type\":\"leave\",\"channel\":1}", received.get(1));
        assertLeftAndReset();
        tap(view(R.id.ButtonA));
        assertEquals(2, received.size());

        // The player number is free again; stopping the activity leaves too.
        chooseDevice();
        assertEquals("1", cast.getText().toString());
        // Pausing then stopping the activity also sends leave as the last message.
        controller.pause().stop();
        assertEquals("{\"type\":\"leave\",\"channel\":1}", received.get(received.size() - 1));
        assertLeftAndReset();
    }

    @Test
    public void withoutPlayServicesTheErrorShowsAndChoosingResets() {
        startWithDevice(false);
        boolean shown = false;
        // Checks every shown dialog, since the error need not be the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= "Google Play services".equals(String.valueOf(shadowOf(d).getTitle()));
        }
        assertTrue(shown);
        chooseDevice();
        assertLeftAndReset();
        assertTrue(received.isEmpty());
    }

    @Test
    public void stoppedReceiverAppRemovesTheChannel() {
        startWithDevice(true);
        chooseDevice();
        // After the receiver app stops, a joined reply no longer changes the player id.
        device.stopApplication();
        device.send(NS, JOINED_7);
        idle();
        assertEquals("1", cast.getText().toString());
    }

    @Test
    public void channelIgnoresOtherNamespaces() {
        startWithDevice(true);
        chooseDevice();
        // Gets the channel by reflection and feeds it messages directly, without the device.
        GameCastChannel channel = (GameCastChannel) field("mGameCastChannel");
        channel.onMessageReceived(device, "urn:x-cast:other", JOINED_7);
        assertEquals("1", cast.getText().toString());
        channel.onMessageReceived(device, NS, JOINED_7);
        assertEquals("7", cast.getText().toString());
    }
}
