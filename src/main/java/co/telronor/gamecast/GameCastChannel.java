/*
 * Binds one Cast message namespace to a handler. Incoming Cast messages on that namespace are
 * parsed into ProtocolMessage objects and passed to the handler. Outgoing ProtocolMessage objects
 * are serialized to JSON text and sent on the same namespace through a GoogleApiClient. Send
 * failures are only logged, either at once when building or sending throws, or later by the result
 * callback.
 */
package co.telronor.gamecast;

import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GameCastChannel implements Cast.MessageReceivedCallback {
    private static final String TAG = GameCastChannel.class.getSimpleName();

    private String mNamespace;
    private MessageReceiveHandler mHandler;

    protected GameCastChannel(String namespace, MessageReceiveHandler handler) {
        mNamespace = namespace;
        mHandler = handler;
    }

    public String getNamespace() {
        return mNamespace;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        Log.d(TAG, "onMessageReceived: " + message);

        // Messages for other namespaces are dropped, and so are messages that arrive while no
        // handler is set.
        if (namespace.equals(mNamespace) && mHandler != null) {
            mHandler.onMessageReceived(new ProtocolMessage(true, message));
        }
    }

    public final void sendMessage(GoogleApiClient apiClient, ProtocolMessage pm) {
        try {
            String ns = getNamespace();
            String message = pm.toJSON().toString();
            Log.d(TAG, "sendMessage: (ns=" + ns + ") " + message);
            Cast.CastApi.sendMessage(apiClient, ns, message)
                    .setResultCallback(new SendMessageResultCallback(message));
        } catch (Exception e) {
            Log.e(TAG, "sendMessage: Error sending message", e);
        }
    }

    interface MessageReceiveHandler {
        void onMessageReceived(ProtocolMessage message);
    }

    /**
     * Keeps the sent JSON text so that a failed delivery can be logged together with its content.
     */
    private final class SendMessageResultCallback implements ResultCallback<Status> {
        String mMessage;

        SendMessageResultCallback(String message) {
            mMessage = message;
        }

        @Override
        public void onResult(Status result) {
            if (!result.isSuccess()) {
                Log.d(TAG, "Failed to send message. statusCode: "
                        + result.getStatusCode() + " message: " + mMessage);
            }
        }
    }
}
