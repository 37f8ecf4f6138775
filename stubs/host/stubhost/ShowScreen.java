/*
 * Stand-in for the Android host that starts one of the app's screens. Under Robolectric it starts
 * the activity named by -Dscreen (ColorCallScreenActivity or PlacemarksDemoActivity) with the stub
 * server running, lets it load its data, prints the texts that the screen shows and writes a PNG
 * screenshot to target/screens/. The README gives the command.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;
import com.evvator.newlivewallpaperapp.activity.PlacemarksDemoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    @Test
    public void show() throws Exception {
        HttpServer server = StubServer.start(8089);
        try {
            String screen = System.getProperty("screen", "ColorCallScreenActivity");
            Class<? extends Activity> type = screen.equals("PlacemarksDemoActivity")
                    ? PlacemarksDemoActivity.class : ColorCallScreenActivity.class;
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Unlike on a device, where the main looper runs by itself, work posted to the main
            // thread runs under Robolectric only when the test idles it. This loop advances five
            // seconds of looper time in 50 ms steps, with real 20 ms pauses between steps so that
            // network threads can reply.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + screen + " shows:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
