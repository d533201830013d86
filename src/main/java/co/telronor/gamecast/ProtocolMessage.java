/*
 * Holds one protocol message as public fields, which are set by the constructors or parsed from
 * received JSON text. The convenience constructors set unused int fields to -1 and leave unused
 * strings null. toJSON() omits those unset fields, so only the fields actually set appear in the
 * output.
 */
package co.telronor.gamecast;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolMessage {
    public static final String TAG = ProtocolMessage.class.getSimpleName();
    public static final String KEY_TYPE = "type";
    public static final String KEY_APPVER = "appver";
    public static final String KEY_DEVNAME = "devname";
    public static final String KEY_SECURED = "secured";
    public static final String KEY_VALUE = "value";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CONTENT = "content";

    public String type;
    public String appVer;
    public String devName;
    public boolean secured;
    public String content;
    public int value;
    public int channel;

    public ProtocolMessage(String type, String content, int value, int channel) {
        this.type = type;
        this.content = content;
        this.value = value;
        this.channel = channel;
    }

    public ProtocolMessage(String type, String content, int channel) {
        this(type, content, -1, channel);
    }

    public ProtocolMessage(String type, int value, int channel) {
        this(type, null, value, channel);
    }

    public ProtocolMessage(String type, int channel) {
        this(type, null, -1, channel);
    }

    public ProtocolMessage(String type) {
        this(type, null, -1, -1);
    }

    /**
     * Sets the type, app version, device name and secured flag, while content, value and channel
     * keep the unset markers null and -1.
     */
    public ProtocolMessage(String type, String appVer, String devName, boolean secured) {
        this(type, null, -1, -1);
        this.appVer = appVer;
        this.devName = devName;
        this.secured = secured;
    }

    // Builds a message from received JSON text; the flag only selects this constructor.
    public ProtocolMessage(Boolean parse, String message) {
        // Keys missing from the text leave fields at Java defaults, so value and channel become 0
        // rather than -1. This constructor never reads appVer, devName or secured. If the text is
        // malformed, the error is logged and any fields already set remain.
        try {
            JSONObject json = new JSONObject(message);
            if (json.has(KEY_TYPE)) this.type = json.getString(KEY_TYPE);
            if (json.has(KEY_CONTENT)) this.content = json.getString(KEY_CONTENT);
            if (json.has(KEY_VALUE)) this.value = json.getInt(KEY_VALUE);
            if (json.has(KEY_CHANNEL)) this.channel = json.getInt(KEY_CHANNEL);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing message.", e);
        }
    }

    private boolean isNullOrEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            if (!isNullOrEmpty(type)) obj.put(KEY_TYPE, type);
            if (!isNullOrEmpty(content)) obj.put(KEY_CONTENT, content);
            // Any int of 0 or more is written, while the -1 marker is left out. For example, value
            // 5 with channel -1 yields only the value key.
            if (value > -1) obj.put(KEY_VALUE, value);
            if (channel > -1) obj.put(KEY_CHANNEL, channel);
            if (!isNullOrEmpty(appVer)) obj.put(KEY_APPVER, appVer);
            if (!isNullOrEmpty(devName)) obj.put(KEY_DEVNAME, devName);
            // secured is written only when true, and false is omitted rather than sent.
            if (secured) obj.put(KEY_SECURED, secured);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating json object.", e);
        }
        return obj;
    }
}
