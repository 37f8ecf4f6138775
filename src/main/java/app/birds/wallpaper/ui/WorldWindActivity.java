/*
 * Builds the globe screen: it inflates globe_activity, makes wwd with this activity and adds it to
 * the globe FrameLayout, while interactionHelper holds a listener that other code sets or clears.
 */
package app.birds.wallpaper.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evvator.newlivewallpaperapp.R;

import p.a.a.n_2;

/** Shows the globe window wwd in the FrameLayout globe. */
public class WorldWindActivity extends AppCompatActivity {
    /** Holds the listener told of the user's interaction with the globe; the bird dialog clears it. */
    public static class InteractionHelper {
        public Object listener;

        public void setListener(Object listener) {
            this.listener = listener;
        }
    }

    public n_2 wwd;
    public final InteractionHelper interactionHelper = new InteractionHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.globe_activity);
        // The layout must be set first, or findViewById finds no globe container to add wwd to.
        wwd = new n_2(this);
        ((FrameLayout) findViewById(R.id.globe)).addView(wwd);
    }
}
