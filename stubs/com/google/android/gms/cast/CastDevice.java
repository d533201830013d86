// Stand-in for a Cast device and for the game's receiver app running on it (the game's server):
// neither exists on these machines. The host's part, done by a test or a try, is addTo, which
// puts the device on the media router as a route; the app reaches it only through the chooser.
// The receiver answers a join with the next free player number from 1, forgets a player on
// leave, and keeps every message it received, in order.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Serializable here so it can go into route extras, whereas the SDK's CastDevice is Parcelable.
 */
public class CastDevice implements Serializable {
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mName;
    private final List<String> mReceived = new ArrayList<String>();
    private final SortedSet<Integer> mPlayers = new TreeSet<Integer>();
    final Map<String, Cast.MessageReceivedCallback> mCallbacks = new HashMap<String, Cast.MessageReceivedCallback>();
    private Cast.Listener mListener;

    public CastDevice(String name) {
        mName = name;
    }

    /** The device that a route's extras carry, or null. */
    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    /** The host's part: puts this device on the router as a route for the receiver app. */
    public MediaRouter.RouteInfo addTo(MediaRouter router, String applicationId) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_CAST_DEVICE, this);
        MediaRouter.RouteInfo route = new MediaRouter.RouteInfo(mName,
                CastMediaControlIntent.categoryForCast(applicationId), extras);
        router.addRoute(route);
        return route;
    }

    /** Every message the receiver got, in order. */
    public List<String> getReceivedMessages() {
        return mReceived;
    }

    /** The receiver app stops: its players are gone and the sender is told. */
    public void stopApplication() {
        mPlayers.clear();
        if (mListener != null) {
            mListener.onApplicationDisconnected(0);
        }
    }

    /** The receiver sends a message to the sender, which hears it on the main looper. */
    public void send(final String namespace, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = mCallbacks.get(namespace);
                if (callback != null) {
                    callback.onMessageReceived(CastDevice.this, namespace, message);
                }
            }
        });
    }

    void launch(Cast.Listener listener) {
        mListener = listener;
    }

    void receive(String namespace, String message) {
        mReceived.add(message);
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            if (type.equals("join")) {
                int player = 1;
                while (mPlayers.contains(player)) {
                    player++;
                }
                mPlayers.add(player);
                send(namespace, new JSONObject().put("type", "joined").put("channel", player).toString());
            } else if (type.equals("leave")) {
                mPlayers.remove(json.optInt("channel"));
            }
        } catch (JSONException e) {
            // Not a game message: it is only kept.
        }
    }
}
