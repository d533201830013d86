// Stand-in for the Cast SDK's Cast entry points (play-services-cast only talks to the Play
// services app and a real Cast device, neither of which is here). Messages go to the stand-in
// CastDevice that the client was built for.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final Object API = new Object();

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult {
        Status getStatus();

        ApplicationMetadata getApplicationMetadata();
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        final CastDevice mDevice;
        final Listener mListener;

        private CastOptions(CastDevice device, Listener listener) {
            mDevice = device;
            mListener = listener;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device, listener);
        }

        public static final class Builder {
            private final CastDevice mDevice;
            private final Listener mListener;

            Builder(CastDevice device, Listener listener) {
                mDevice = device;
                mListener = listener;
            }

            public CastOptions build() {
                return new CastOptions(mDevice, mListener);
            }
        }
    }

    public static final class CastApi {
        private CastApi() {
        }

        private static CastOptions options(GoogleApiClient client) {
            return (CastOptions) client.getApiOptions(API);
        }

        public static PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                final String applicationId) {
            final Status status = new Status(client.isConnected() ? Status.SUCCESS : Status.NOT_CONNECTED);
            if (status.isSuccess()) {
                CastOptions options = options(client);
                // Launching only stores the listener on the device, and no receiver app starts,
                // unlike the SDK, which starts the app on the Cast device.
                options.mDevice.launch(options.mListener);
            }
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    // The name here is the application id, whereas the SDK's metadata gives the
                    // receiver app's display name from getName and the id from getApplicationId.
                    return new ApplicationMetadata(applicationId);
                }
            });
        }

        public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            options(client).mDevice.mCallbacks.put(namespace, callbacks);
        }

        public static void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException {
            options(client).mDevice.mCallbacks.remove(namespace);
        }

        public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            if (!client.isConnected()) {
                return new PendingResult<Status>(new Status(Status.NOT_CONNECTED));
            }
            options(client).mDevice.receive(namespace, message);
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    }
}
