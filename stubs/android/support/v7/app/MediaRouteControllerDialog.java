// Stand-in for the support library's MediaRouteControllerDialog (mediarouter-v7 is not served
// here): shows the selected route's name, a volume bar when enabled, and a Disconnect button that
// selects the default route.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class MediaRouteControllerDialog extends Dialog {
    private final MediaRouter mRouter;
    private boolean mVolumeControlEnabled;

    public MediaRouteControllerDialog(Context context) {
        super(context);
        mRouter = MediaRouter.getInstance(context);
    }

    public void setVolumeControlEnabled(boolean enable) {
        mVolumeControlEnabled = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mRouter.getSelectedRoute().getName());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (mVolumeControlEnabled) {
            // This bar is tied to nothing, whereas the library's volume slider sets the route's
            // volume.
            layout.addView(new SeekBar(getContext()));
        }
        Button disconnect = new Button(getContext());
        disconnect.setId(android.R.id.button1);
        disconnect.setText("Disconnect");
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mRouter.selectRoute(mRouter.getDefaultRoute());
            }
        });
        layout.addView(disconnect);
        setContentView(layout);
    }
}
