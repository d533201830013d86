/*
 * Turns the phone into a game controller for a Cast receiver app. Once a license check succeeds,
 * it loads settings, wires the on-screen pad and the settings page, and forwards button presses
 * and touchpad swipes as keydown and keyup messages over a custom Cast channel. A MediaRouter scan
 * registered in onStart finds devices. Selecting a route connects a GoogleApiClient, launches the
 * receiver app, registers the channel and sends a join message. The receiver's joined reply
 * supplies the player id that later key, nickname, mute and leave messages carry, and input is
 * dropped while that id is -1. License results are posted to the UI thread through a Handler, and
 * non-licensed results retry a few times before a dialog offers retry, purchase or quit.
 */
package co.telronor.gamecast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.IOException;

/**
 * Acts as touch listener for the touchpad and game buttons, click listener for the menu, settings
 * and Cast controls, and receiver of channel messages; the view listeners are attached only in
 * onLicenseOk.
 */
public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
        GameCastChannel.MessageReceiveHandler {

    /**
     * Handed to LicenseChecker, which uses it to verify the signature on license server responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code passed with the Play services error dialog shown from onResume.
     */
    private static final int REQUEST_GMS_ERROR = 0;

    // this needs to match the custom, deployed Chromecast app
    private static String GAMINGCAST_NAMESPACE = "urn:x-cast:co.telronor.gamecast";
    /**
     * Used twice, to filter Cast routes in onCreate and to launch the receiver in
     * ConnectionCallbacks.onConnected, so both refer to the same receiver app.
     */
    private static String GAMINGCAST_APPID = "YOUR_CAST_APP_ID";
    
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    // A handler on the UI thread.
    private Handler mHandler;

    /**
     * Number of automatic license rechecks allowed before the unlicensed dialog appears.
     */
    private static int MAX_RETRIES = 5;
    private AlertDialog licenseDialog = null;
    /**
     * Counts automatic rechecks; only onLicenseDialog increments it and nothing resets it.
     */
    private int mRetryCount = 0;

    
    /**
     * Holds the Wi-Fi prompt while it is open; its buttons and tearDown dismiss it and set it back
     * to null.
     */
    private AlertDialog wifiDialog = null;

    /**
     * Null whenever no Cast session is being set up or held; sendKey, the Cast button and
     * setSelectedDevice treat null as not connected.
     */
    private GoogleApiClient mApiClient;
    private CastDevice mSelectedDevice;
    /**
     * Player id assigned by the receiver's joined message; -1 before that and after
     * handleDisconnect, and every message to the receiver except join needs it to be above 0.
     */
    private int mId = -1;

    private GameCastChannel mGameCastChannel;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;

    private SharedPreferences sharedPref;
    /**
     * Effective vibration setting: loaded from pref_vibrate, but forced off when no vibrator
     * service exists.
     */
    private boolean settingFeedbackEnabled = true;
    private String settingNickname;
    /**
     * Touchpad mode; the field starts false but onLicenseOk loads pref_touchpad with a default of
     * true.
     */
    private boolean settingTouchPad = false;

    private Vibrator vibe;
    private Button mButtonA;
    private Button mButtonB;
    private Button mButtonDDown;
    private Button mButtonDLeft;
    private Button mButtonDRight;
    private Button mButtonDUp;
    private Button mButtonPLAY;
    private Button mButtonHOME;
    private Button mButtonCast;

    private Button mBtnMute;
    private Button mBtnRateUs;
    
    private Button mTouchPad;

    private ImageView mButtonMenu;
    private Button mButtonSettingsNickname;
    private CheckBox mCheckVibration;
    private CheckBox mCheckTouchPad;
    private ImageView mButtonSettingsBack;

    private LinearLayout mColumn0;
    private LinearLayout mColumn1;
    private LinearLayout mColumn2;

    private ViewFlipper mFlipper;



    private LinearLayout mllController;

    protected static final double MAX_VOLUME_LEVEL = 20.0;

    private WifiManager wifiManager;

    /**
     * True from touchpad ACTION_DOWN until a pointer goes up; ACTION_MOVE is evaluated only while
     * it is set.
     */
    private boolean mTouchMoving;

    /**
     * Reference point for swipe detection, set at touch-down and moved to the finger's position
     * each time a swipe fires.
     */
    private float mTouchDownX;

    private float mTouchDownY;

    private String thisAppVer = "";
    /**
     * Direction currently held by a touchpad swipe; HOME stands for none, so onSwipe and ACTION_UP
     * send no keyup for it.
     */
    private KeyMapping lastMove = KeyMapping.HOME;

    private TextView mSpace_4_0;

    private Cast.Listener mCastListener;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;

    private int minSwipeDistance;

    /**
     * Records what hideControls or showControls last applied, so toggleImmersive knows which way
     * to switch.
     */
    private boolean inImmersiveMode = false;

    /**
     * Builds only the Cast objects and the license checker; views are looked up and wired in
     * onLicenseOk, so every UI field stays null until the license result of 256 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Log.i(TAG, "----- APPLICATION START -----");

        Log.i(TAG, ">> Initializing ChromeCast");
        mGameCastChannel = new GameCastChannel(GAMINGCAST_NAMESPACE, this);
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // The selector matches only routes able to run the receiver app with GAMINGCAST_APPID, so
        // the chooser dialog lists just those devices.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent.categoryForCast(GAMINGCAST_APPID))
                .build();
        mMediaRouterCallback = new MediaRouterCallback();

        Log.i(TAG, ">> Checking for license");
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Try to use more data here. ANDROID_ID is a single point of attack.
        mHandler = new Handler();
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        // Starts last, after the Handler and callback exist, because every result is posted
        // through mHandler; nothing in onCreate waits for it.
        doCheck();
    }

    /**
     * Runs on the UI thread once the license result is 256. It reads the nickname (defaulting to
     * the device model) and the vibration and touchpad settings, then finds views, applies the
     * touchpad layout and attaches listeners. The Cast listener objects that connectApiClient
     * needs are created only at the end, so a device cannot connect before this has run.
     */
    private void onLicenseOk() {
        // LOAD SETTINGS
        Log.i(TAG, ">> Load settings");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        settingNickname = sharedPref.getString("pref_nickname", Build.MODEL);

        // If the version name can't be read, the exception is ignored and thisAppVer keeps its
        // initial value, which the join message then carries.
        try {
            Context context = getApplicationContext();
            thisAppVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        
        settingFeedbackEnabled = sharedPref.getBoolean("pref_vibrate", true);
        vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service, feedback is forced off whatever the saved preference says,
        // and the checkbox below is disabled.
        if (vibe == null) {
            settingFeedbackEnabled = false;
        }
        
        settingTouchPad = sharedPref.getBoolean("pref_touchpad", true);
        

        // CHECK WIFI ON START
        Log.i(TAG, ">> Check wifi on start");
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Only a prompt: the dialog offers to enable Wi-Fi, but setup continues whether or not it
        // is accepted.
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (!wifiEnabled) {
            openEnableWifiDialog();
        }

        // WIRE UI EVENTS
        // controller(root)
        Log.i(TAG, ">> Attach ui events");
        mButtonA = (Button) findViewById(R.id.ButtonA);
        mButtonB = (Button) findViewById(R.id.ButtonB);
        mButtonDDown = (Button) findViewById(R.id.ButtonDDown);
        mButtonDLeft = (Button) findViewById(R.id.ButtonDLeft);
        mButtonDRight = (Button) findViewById(R.id.ButtonDRight);
        mButtonDUp = (Button) findViewById(R.id.ButtonDUp);
        mButtonPLAY = (Button) findViewById(R.id.ButtonPLAY);
        mButtonHOME = (Button) findViewById(R.id.ButtonHOME);
        mButtonCast = (Button) findViewById(R.id.ButtonCast);
        mButtonMenu = (ImageView) findViewById(R.id.ButtonMenu);
        mSpace_4_0 = (TextView) findViewById(R.id.space_4_0);

        // flipper(settings)
        mFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        mllController = (LinearLayout) findViewById(R.id.llController);


        mTouchPad = (Button) findViewById(R.id.touchPad);
       
        mColumn0 = (LinearLayout) findViewById(R.id.column0);
        mColumn1 = (LinearLayout) findViewById(R.id.column1);
        mColumn2 = (LinearLayout) findViewById(R.id.column2);

        // Must come after mllController, mTouchPad and the three columns are found, since it
        // resizes them according to settingTouchPad.
        setTouchPad();
        
        ViewConfiguration vc = ViewConfiguration.get(this);
        // The density-scaled paging slop is how far a finger must move from the reference point
        // before a touchpad move counts as a swipe in onTouch.
        minSwipeDistance = vc.getScaledPagingTouchSlop();
        

        mButtonCast.setVisibility(View.VISIBLE);

        mButtonSettingsBack = (ImageView) findViewById(R.id.buttonSettingsBack);
        mButtonSettingsNickname = (Button) findViewById(R.id.buttonSettingsNickname);
        mButtonSettingsNickname.setText(settingNickname);

        mCheckVibration = (CheckBox) findViewById(R.id.checkVibration);
        mCheckVibration.setChecked(settingFeedbackEnabled);
        if(vibe == null) {
        	mCheckVibration.setEnabled(false);
        }
        // Each toggle is committed to preferences immediately, and the field is updated so the
        // very next vibrateFeedback uses the new value.
        mCheckVibration.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		SharedPreferences.Editor editor = sharedPref.edit();
        		editor.putBoolean("pref_vibrate", isChecked);
        		settingFeedbackEnabled = isChecked;
        		editor.commit();
        	}
        });
        
        mCheckTouchPad = (CheckBox) findViewById(R.id.checkTouchPad);
        mCheckTouchPad.setChecked(settingTouchPad);
        // Besides saving the choice, this re-runs setTouchPad so the layout switches at once.
        mCheckTouchPad.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		SharedPreferences.Editor editor = sharedPref.edit();
        		editor.putBoolean("pref_touchpad", isChecked);
        		settingTouchPad = isChecked;
        		editor.commit();
        		
        		setTouchPad();
        	}
        });
        
        mBtnMute = (Button) findViewById(R.id.btnMute);
        mBtnRateUs = (Button) findViewById(R.id.btnRateUs);
        
        
        mButtonSettingsBack.setOnClickListener(this);
        mButtonSettingsNickname.setOnClickListener(this);
        
        // The touchpad and the eight game buttons take raw touch events rather than clicks,
        // because press and release must be sent as separate messages.
        mTouchPad.setOnTouchListener(this);
        mButtonDDown.setOnTouchListener(this);
        mButtonDLeft.setOnTouchListener(this);
        mButtonDRight.setOnTouchListener(this);
        mButtonDUp.setOnTouchListener(this);
        mButtonA.setOnTouchListener(this);
        mButtonB.setOnTouchListener(this);
        mButtonPLAY.setOnTouchListener(this);
        mButtonHOME.setOnTouchListener(this);
        mButtonCast.setOnClickListener(this);
        mButtonMenu.setOnClickListener(this);
        mSpace_4_0.setOnClickListener(this);
        mBtnMute.setOnClickListener(this);
        mBtnRateUs.setOnClickListener(this);

        Log.i(TAG, ">> Vibration is " + (settingFeedbackEnabled ? "ON" : "OFF"));
        
        mCastListener = new CastListener();
        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
        
        Log.i(TAG, ">> Initializing Complete.");
    }

	/**
	 * Switches the controller between the button layout and the large-touchpad layout. In touchpad
	 * mode the pad row gets weight 620 instead of 200 and column 0 gets weight 490 instead of 170.
	 * Columns 1 and 2 become GONE, so they take no space; turning the mode off restores both
	 * weights and shows the columns again.
	 */
	private void setTouchPad() {
		// setBackground exists only from API 16; older devices get the same drawable through
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mllController.setBackground(getResources().getDrawable(settingTouchPad ? R.drawable.controller_pad : R.drawable.controller));
        } else {
        	mllController.setBackgroundDrawable(getResources().getDrawable(settingTouchPad ? R.drawable.controller_pad : R.drawable.controller));
        }

		// A height of 0 with a weight lets the parent share height by weight; in touchpad mode the
		// weight is 640 - 20 = 620.
		mTouchPad.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0, settingTouchPad ? 640 - 20 : 200));
        mColumn0.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, settingTouchPad ? 490 : 170));
        
        mColumn1.setVisibility(settingTouchPad ? View.GONE : View.VISIBLE);
        mColumn2.setVisibility(settingTouchPad ? View.GONE : View.VISIBLE);        
	}

    /**
     * Child 0 of the flipper is the controller and child 1 the settings page. The index check
     * makes repeated menu taps harmless, and the animations are set before showNext so they apply
     * to this flip.
     */
    private void flipToSettings() {
        if (mFlipper.getDisplayedChild() == 0) {
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
            mFlipper.showNext();
            
            // Re-hides the system bars after the page change.
            hideControls();
        }
    }

    private void flipToController() {
        if (mFlipper.getDisplayedChild() == 1) {
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            mFlipper.showPrevious();

            hideControls();            
        }
    }

    /**
     * Shows the title-bar spinner and starts an asynchronous license query; handleCheckerResult
     * turns the spinner off. Automatic retries and the dialog's retry button both come back
     * through here.
     */
    private void doCheck() {
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        if (mMediaRouter != null) {
            // Active scanning runs only while the Activity is visible, so matching devices appear
            // in the chooser; onStop removes the callback again.
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }

        EasyTracker.getInstance(this).activityStart(this);
        
        // Toggles rather than forces immersive mode, so the outcome depends on inImmersiveMode at
        // the time of each start.
        toggleImmersive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check if the Google Play Services are available.
        int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS shows the platform's error dialog on every resume; the
        // Activity carries on regardless.
        if (ret != ConnectionResult.SUCCESS) {
            // The Google Play Services are not available.
            GooglePlayServicesUtil.getErrorDialog(ret, this, REQUEST_GMS_ERROR).show();
        }
    }

    /**
     * Dismisses and clears whichever dialogs are still open, so none stays attached to an Activity
     * that is finishing. It is called from both onPause and onDestroy, and the null checks make
     * the second call do nothing.
     */
    private void tearDown() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
        if(licenseDialog != null) {
        	licenseDialog.dismiss();
        	licenseDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // Pausing finishes the Activity, so it never resumes from the background; onStop then
        // leaves the Cast session and onDestroy shuts down the license checker.
        tearDown();
        this.finish();

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mMediaRouter != null) {
            // Unregister the route selector when onStop is called.
            setSelectedDevice(null);
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }

        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Destroy LicenseChecker.
        if (mChecker != null) {
            // mChecker is null only if onCreate never reached its construction.
            mChecker.onDestroy();
        }
        tearDown();
        super.onDestroy();
    }

    // the back button returns from the settings to the controller
    @Override
    public void onBackPressed() {
        // On the controller page flipToController does nothing, and super is never called, so the
        // back button never leaves the Activity.
        flipToController();
    }
    
    /**
     * Single entry point for switching Cast devices. A non-null device always drops any existing
     * client before building a new one, so at most one GoogleApiClient is live at a time; null
     * ends the session. Both branches fall back to handleDisconnect on an exception, so the Cast
     * button returns to its off state.
     */
    private void setSelectedDevice(CastDevice device) {
        Log.d(TAG, "setSelectedDevice: " + device);
        mSelectedDevice = device;

        if (mSelectedDevice != null) {
            try {
                disconnectApiClient();
                connectApiClient();
               
            } catch (IllegalStateException e) {
                Log.w(TAG, "Exception while connecting API client", e);
                disconnectApiClient();
                handleDisconnect();
            }
        } else {
            try {
                if (mApiClient != null && mApiClient.isConnected()) {
                    // Leave is sent only while connected, carrying the current player id, before
                    // the client is torn down.
                    mGameCastChannel.sendMessage(mApiClient, new ProtocolMessage("leave", mId));
                }
                
                disconnectApiClient();
                handleDisconnect();

                // Selecting the default route also releases the Cast route inside MediaRouter, so
                // the router's state matches the ended session.
                if (mMediaRouter != null) {
                    // Move to the default route.
                    mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
                }

                
            } catch (Exception e) {
                Log.w(TAG, "Exception while disconnecting API client", e);
                handleDisconnect();
            }
        }
    }

    /**
     * Start the receiver app
     */
    private void connectApiClient() {
        // Needs mSelectedDevice set first and the listener objects created in onLicenseOk.
        // Connecting is asynchronous and continues in ConnectionCallbacks.onConnected or in
        // ConnectionFailedListener.
        Cast.CastOptions apiOptions = Cast.CastOptions.builder(mSelectedDevice, mCastListener).build();
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, apiOptions)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .build();

        mApiClient.connect();
    }

    private void disconnectApiClient() {
        if (mApiClient != null) {
            mApiClient.disconnect();
            // Clearing the field matters because sendKey, the Cast button and setSelectedDevice
            // all read a null client as not connected.
            mApiClient = null;
        }
    }

    private void onRouteSelected(MediaRouter.RouteInfo route) {
        Log.d(TAG, "onRouteSelected: " + route.getName());

        // The CastDevice is carried in the route's extras bundle.
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        setSelectedDevice(device);
    }

    private void onRouteUnselected(MediaRouter.RouteInfo route) {
        Log.d(TAG, "onRouteUnselected: " + route.getName());
        setSelectedDevice(null);
    }

    /**
     * Shows the off icon, clears the player number and resets mId to -1, which stops sendKey and
     * the nickname and mute messages. mButtonCast is null until onLicenseOk runs, so before then
     * the whole reset, mId included, is skipped.
     */
    private void handleDisconnect() {
        if (mButtonCast != null) {
            
            mButtonCast.setBackgroundResource(R.drawable.ic_cast_dark_off);
            mButtonCast.setText("");
            mId = -1;
        }
    }

    /**
     * Turns each game button's press and release into keydown and keyup messages, and in touchpad
     * mode turns drags into directional presses. For the buttons only ACTION_DOWN and ACTION_UP
     * send anything. Returning false lets each Button's own touch handling run too, which keeps
     * its pressed look and, because Buttons are clickable, keeps the rest of the gesture arriving
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.touchPad:
        	// With the touchpad setting off, touches on the pad send nothing.
        	if (settingTouchPad) {
        		switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	// The reference point is truncated to whole pixels before being stored as a
                	// float.
                	mTouchDownX = (int) event.getX();
                	mTouchDownY = (int) event.getY();
                	mTouchMoving = true;
                	
                    break;
                    
                // Stops swipe detection without sending a keyup; a held direction is released only
                // on the final ACTION_UP.
                case MotionEvent.ACTION_POINTER_UP:
                	mTouchMoving = false;
                	break;
                	
                case MotionEvent.ACTION_MOVE:
                	// After a pointer goes up, further moves are ignored until the next
                	// ACTION_DOWN.
                	if (!mTouchMoving)
                		break;
                	
                	final float touchActionMoveX = (int) event.getX();
                	final float touchActionMoveY = (int) event.getY();
                	
                	// A direction fires when the finger has moved past minSwipeDistance on one
                	// axis while staying inside it on the other, and that direction isn't already
                	// held. With a slop of 16 and reference (100, 100), a move to (80, 105) gives
                	// 80 < 84 and 84 < 105 < 116, so LEFT fires; a move to (80, 120) fits no band
                	// and nothing fires. Checks run left, right, up, down, and at most one fires
                	// per event.
                	if (lastMove != KeyMapping.LEFT && touchActionMoveX < (mTouchDownX - minSwipeDistance) 
                			&& touchActionMoveY > (mTouchDownY - minSwipeDistance) && touchActionMoveY < (mTouchDownY + minSwipeDistance)) {
                		
                		onSwipe(KeyMapping.LEFT, event.getX(), event.getY());                		

                	} else if (lastMove != KeyMapping.RIGHT &&  touchActionMoveX > (mTouchDownX + minSwipeDistance) 
                			&& touchActionMoveY > (mTouchDownY - minSwipeDistance) && touchActionMoveY < (mTouchDownY + minSwipeDistance)) {

                		onSwipe(KeyMapping.RIGHT, event.getX(), event.getY());  

                	} else if (lastMove != KeyMapping.UP && touchActionMoveY < (mTouchDownY - minSwipeDistance) 
                			&& touchActionMoveX > (mTouchDownX - minSwipeDistance) && touchActionMoveX < (mTouchDownX + minSwipeDistance)) {

                		onSwipe(KeyMapping.UP, event.getX(), event.getY());  

                	} else if (lastMove != KeyMapping.DOWN && touchActionMoveY > (mTouchDownY + minSwipeDistance) 
                			&& touchActionMoveX > (mTouchDownX - minSwipeDistance) && touchActionMoveX < (mTouchDownX + minSwipeDistance)) {

                		onSwipe(KeyMapping.DOWN, event.getX(), event.getY());  

                	}
                	
                    break;

                case MotionEvent.ACTION_UP:
                	mTouchMoving = false;
                	// A tap with no swipe leaves lastMove at HOME and sends nothing; otherwise the
                	// held direction gets its keyup and lastMove returns to HOME.
                	if (lastMove != KeyMapping.HOME) { // key up
                		sendKey(lastMove, false);
                		vibrateFeedback();
                		
                		lastMove = KeyMapping.HOME;
                	}
                	
                    break;
                }
        	}
            break;
        // Every game button follows the same pattern: keydown on press, keyup on release, with
        // vibration only on release.
        case R.id.ButtonDLeft:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.LEFT, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.LEFT, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonDUp:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.UP, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.UP, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonDDown:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.DOWN, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.DOWN, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonDRight:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.RIGHT, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.RIGHT, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonPLAY:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.PLAY, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.PLAY, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonHOME:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.HOME, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.HOME, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonA:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.A, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.A, false);
                    vibrateFeedback();
                    break;
            }
            break;
        case R.id.ButtonB:
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendKey(KeyMapping.B, true);
                    break;
                case MotionEvent.ACTION_UP:
                    sendKey(KeyMapping.B, false);
                    vibrateFeedback();
                    break;
            }
            break;
        default:
            break;
        }

        // Every touch event re-hides the system bars, so bars revealed by an edge swipe disappear
        // as soon as the pad is used.
        hideControls();
        
        return false;
    }

	/**
	 * Releases the direction still held from this touch, then sends the new keydown. Its keyup is
	 * sent on ACTION_UP, or when the swipe turns to another direction.
	 */
	private void onSwipe(KeyMapping keyToSend, float x, float y) {
		
		if (lastMove != KeyMapping.HOME) {
			sendKey(lastMove, false);
		}
		sendKey(keyToSend, true);
		vibrateFeedback();
		// Recording the key makes onTouch skip this direction until another one fires, and
		// ACTION_UP releases it. Moving the reference point to the current position means a drag
		// that turns a corner fires the new direction without lifting the finger.
		lastMove = keyToSend;
		
		// Prepare for more
		mTouchDownX = x;
    	mTouchDownY = y;
	}

	// Fullscreen immersive mode
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideControls() {
		// Immersive flags exist only from KitKat; on older versions nothing changes and
		// inImmersiveMode stays false. With plain SYSTEM_UI_FLAG_IMMERSIVE, bars that the user
		// swipes into view stay until the flags are applied again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
            		View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            		|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE);
            
            inImmersiveMode = true;
        }
    }
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showControls() 
	{
		// Keeps the three layout flags so the content does not jump, but drops the hide flags so
		// the status and navigation bars reappear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
            		View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            
            inImmersiveMode = false;
        }
		
	}
	
    /**
     * Called from onStart and from taps on the blank space_4_0 cell; the flag reflects only what
     * these methods last set, not bars the user revealed by swiping.
     */
    private void toggleImmersive() {
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		 {
			if (inImmersiveMode) {
				showControls();
			} else {
				hideControls();
			}       
		  }
	}
	
    private void vibrateFeedback() {
        if (settingFeedbackEnabled) {
            // An 80 ms pulse.
            vibe.vibrate(80);
        }
    }

    private void sendKey(KeyMapping code, boolean down) {
        try {
            // Keys go out only when a client exists and the receiver has assigned a player id;
            // otherwise, and on any send error, the key is dropped silently.
            if(mApiClient != null && mId > 0) {
                mGameCastChannel.sendMessage(mApiClient, new ProtocolMessage(down ? "keydown" : "keyup", code.getValue(), mId));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Both buttons dismiss through the wifiDialog field and clear it, so tearDown won't dismiss it
     * a second time; the positive button also asks WifiManager to enable Wi-Fi.
     */
    private void openEnableWifiDialog() {
        AlertDialog.Builder popupBuilder =
                new AlertDialog.Builder(this);
        TextView myMsg = new TextView(this);
        myMsg.setText(this.getResources().getText(R.string.wifi_not_enabled));
        popupBuilder
                .setView(myMsg)
                .setTitle(
                        this.getResources().getString(
                                R.string.action_wifi))
                .setPositiveButton(
                        this.getResources().getString(
                                R.string.enable_wifi),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                wifiManager.setWifiEnabled(true);
                                wifiDialog.dismiss();
                                wifiDialog = null;
                            }

                        })
                .setNegativeButton(
                        this.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                wifiDialog.dismiss();
                                wifiDialog = null;
                            }

                        });
        wifiDialog = popupBuilder.create();
        wifiDialog.show();
    }

    private void editNickname() {
        final EditText input = new EditText(this);
        input.setText(settingNickname);
        
        new AlertDialog.Builder(this)
        .setTitle(R.string.edit_nickname)
        .setMessage(R.string.edit_nickname_desc)
        .setView(input)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Re-entering the same nickname does nothing. A new value is saved and shown on
                // the settings button, and it is sent to the receiver only once a player id
                // exists; before joining, the next join message carries it instead.
                if(!value.equals(settingNickname)) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("pref_nickname", value);
                    settingNickname = value;
                    editor.commit();
                    
                    if (mGameCastChannel != null && mApiClient != null && mId > 0) {
                    	mGameCastChannel.sendMessage(mApiClient, new ProtocolMessage("nickname", value, mId));
                    }
                    
                    mButtonSettingsNickname.setText(value);
                }
            }
        })

        .setNegativeButton(R.string.cancel, null)
        .show();
    }

    @Override
    public void onClick(View v) {
        // Handles the non-game controls only; the touchpad and game buttons are touch-only.
        switch (v.getId()) {
            case R.id.ButtonMenu:
                flipToSettings();

                break;

            // not a menu option, enter immersive
            case R.id.space_4_0:
                toggleImmersive();

                break;

            case R.id.ButtonCast:
                // With a client present, the controller dialog manages the current route with
                // volume enabled; otherwise the chooser lists routes that match the selector, and
                // a pick arrives through MediaRouterCallback.
                if (mApiClient != null) {
                    MediaRouteControllerDialog dialog = new MediaRouteControllerDialog(this);
                    dialog.setVolumeControlEnabled(true);
                    dialog.show();
                } else {
                    MediaRouteChooserDialog dialog = new MediaRouteChooserDialog(this);
                    dialog.setRouteSelector(mMediaRouteSelector);
                    dialog.show();
                }
                break;

            case R.id.buttonSettingsBack:

                flipToController();
                break;

            case R.id.buttonSettingsNickname:
                editNickname();
                break;

            case R.id.btnRateUs:
                // Opens this package's store listing through a market URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));                
                break;
             
            case R.id.btnMute:
                // Like sendKey, the mute toggle is sent only after the receiver has assigned a
                // player id.
                if (mGameCastChannel != null && mApiClient != null && mId > 0) {
                	mGameCastChannel.sendMessage(mApiClient, new ProtocolMessage("mute", "toggle", mId));
                }              
            break;
            
                       
        }
    }

	@Override
	public void onMessageReceived(ProtocolMessage message) {
		// Only joined is acted on: its channel value becomes the player id that unlocks sending
		// and is shown as the Cast button's text; other message types are ignored.
		if (message.type.equals("joined")) {
			mId = message.channel;
			mButtonCast.setText(String.valueOf(mId));
		}
	}

	/**
	 * License callbacks may arrive off the UI thread, so the result is posted to mHandler, created
	 * on the UI thread in onCreate. A result of -1 marks an application error and shows the error
	 * dialog with its code. A result of 256 continues to onLicenseOk. Any other code goes to
	 * onLicenseDialog for retry handling.
	 */
	private void handleCheckerResult(final int resultCode, final int errorCode) {
        mHandler.post(new Runnable()
        {
            public void run() 
            { 
                setProgressBarIndeterminateVisibility(false);
                if (resultCode == (-1)) {
                    onLicenseDialog(-1, errorCode);
                } else if (resultCode != 256) {
                    onLicenseDialog(resultCode, -1);
                } else {
                    // Should allow user access.
                	onLicenseOk();
                }
             }
        });
    }

	/**
	 * A resultCode of -1 shows an error dialog whose only button quits. Other codes retry silently
	 * while mRetryCount is below MAX_RETRIES: with 5, failures one to five each start a new check
	 * and the sixth shows the dialog. The count never resets, so after that dialog every further
	 * failure shows it again at once. Policy.RETRY selects the retry text and button; any other
	 * code gets the buy button, which opens the store.
	 */
	private void onLicenseDialog(int resultCode, int errorCode) {
		// Should not allow access. In most cases, the app should assume
        // the user has access unless it encounters this. If it does,
        // the app should inform the user of their unlicensed ways
        // and then either shut down gracefully or restrict the core
        // functionality of the app.
        boolean bRetry = resultCode == Policy.RETRY;
        if (resultCode == (-1)) {
            String result = String.format(getString(R.string.application_error), errorCode);
            // An earlier license dialog is dismissed first, so only one is ever open.
            if (licenseDialog != null) {
                licenseDialog.dismiss();
            }
            licenseDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.general_error)
            .setMessage(result)
            .setNegativeButton(R.string.quit_button,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int which) {
                	licenseDialog.dismiss();
                	licenseDialog = null;
                	
                	finish();
                }
            }).create();
            licenseDialog.show();
        } else {
            if (mRetryCount < MAX_RETRIES) {
                // Retry without asking the user, just in case this is
                // a temporary error (network glitch, etc.)
                mRetryCount++;
                doCheck();
            } else {
                if (licenseDialog != null) {
                    licenseDialog.dismiss();
                }
                licenseDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(bRetry ?
                        R.string.unlicensed_dialog_retry_body :
                            R.string.unlicensed_dialog_body)
                        .setPositiveButton(
                                bRetry ? R.string.retry_button :
                                    R.string.buy_button,
                                    new DialogInterface.OnClickListener() {
                            // Captures bRetry in the listener so the click handler can read it
                            // later.
                            boolean mRetry = bRetry;
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (mRetry) {
                                    doCheck();
                                } else {
                                	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));                
                                }
                                licenseDialog.dismiss();
                                licenseDialog = null;
                            }
                        })
                        .setNegativeButton(R.string.quit_button,
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                licenseDialog.dismiss();
                                licenseDialog = null;
                                
                                finish();
                            }
                        }).create();
                licenseDialog.show();
            }
        }
	}
	
    private class CastListener extends Cast.Listener {

        @Override
        public void onApplicationDisconnected(int errorCode) {
            Log.d(TAG, "Cast.Listener.onApplicationDisconnected: " + errorCode);
            try {
                // When the receiver app disconnects, the channel's message callback for its
                // namespace is removed.
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mGameCastChannel.getNamespace());
            } catch (IOException e) {
                Log.w(TAG, "Exception while launching application", e);
            }
        }
    }

    /**
     * Once connected, the receiver app is launched by id and the outcome arrives in
     * ConnectionResultCallback. A suspended connection resets only the Cast button and player id;
     * the client itself is kept.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "ConnectionCallbacks.onConnectionSuspended");
            
            handleDisconnect();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "ConnectionCallbacks.onConnected");
            Cast.CastApi.launchApplication(mApiClient, GAMINGCAST_APPID).setResultCallback(
                    new ConnectionResultCallback());
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.d(TAG, "ConnectionFailedListener.onConnectionFailed");
            // A failed connection is handled like deselecting the device: leave is skipped because
            // the client isn't connected, then the client is dropped and the default route
            // selected.
            setSelectedDevice(null);
        }
    }

    /**
     * Passes MediaRouter events on to the Activity's route handlers; it is registered in onStart
     * and removed in onStop.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            MainActivity.this.onRouteSelected(info);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            MainActivity.this.onRouteUnselected(info);
        }

    }

    /**
     * After a successful launch, registers mGameCastChannel as the receiver for its namespace,
     * turns the Cast icon on and sends join with the app version, the nickname and a true flag;
     * the player id comes back later as joined. A failed launch resets the Cast button.
     */
    private final class ConnectionResultCallback implements ResultCallback<Cast.ApplicationConnectionResult> {

        @Override
        public void onResult(Cast.ApplicationConnectionResult result) {
            Status status = result.getStatus();
            ApplicationMetadata appMetaData = result.getApplicationMetadata();
            if (status.isSuccess()) {
                Log.d(TAG, "ConnectionResultCallback: Application " + appMetaData.getName()
                        + " launched.");

                try {
                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                            mGameCastChannel.getNamespace(),
                            mGameCastChannel);
                    mButtonCast.setBackgroundResource(R.drawable.ic_cast_dark_on);

                    mGameCastChannel.sendMessage(mApiClient, new ProtocolMessage("join", thisAppVer, settingNickname, true));

                }
                catch (IOException e) {
                    Log.w(TAG, "Exception while launching application", e);
                }

            } else {
                Log.d(TAG, "ConnectionResultCallback. Unable to launch the application. statusCode: "
                        + status.getStatusCode());

                handleDisconnect();
            }
        }
    }

    /**
     * Each callback does nothing while the Activity is finishing. Otherwise allow forwards
     * Policy.LICENSED, dontAllow forwards its policy reason, and applicationError forwards -1 with
     * the error code, all to handleCheckerResult.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            handleCheckerResult(Policy.LICENSED, -1);
        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should not allow access. In most cases, the app should assume
            // the user has access unless it encounters this. If it does,
            // the app should inform the user of their unlicensed ways
            // and then either shut down gracefully or restrict some of the
            // functionality of the app.
            handleCheckerResult(policyReason, -1);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            handleCheckerResult(-1, errorCode);
        }
    }
}
