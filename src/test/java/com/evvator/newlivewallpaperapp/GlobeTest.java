/*
 * Robolectric tests that run PlacemarksDemoActivity against the stub server inherited from
 * WithStubServer and check what a user would see. They cover the places and their sound URLs as
 * loaded, or loaded without sounds when the server is down; bird dialogs opened by taps or by
 * posted BirdSoundEvents; searches through SearchBirdEvent; and the two MediaPlayers started, cut
 * and stopped by events and by the activity's lifecycle. Every test builds a fresh activity in
 * openGlobe and drives it through the process-wide default EventBus and the main looper, which
 * touch and waitFor run by hand. The ShadowMediaPlayer provider and exception set in openGlobe are
 * static and hold for every player the tests create.
 */
package com.evvator.newlivewallpaperapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evvator.newlivewallpaperapp.activity.PlacemarksDemoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import app.birds.wallpaper.data.BirdSoundEvent;
import app.birds.wallpaper.data.FortSoundEvent;
import app.birds.wallpaper.data.SearchBirdEvent;
import app.birds.wallpaper.model.BirdPlace;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GlobeTest extends WithStubServer {
    ActivityController<PlacemarksDemoActivity> controller;
    PlacemarksDemoActivity activity;

    /**
     * Every data source gets media info of 500 ms duration and no preparation delay, so
     * setDataSource and prepare succeed under Robolectric for any URL or resource except the empty
     * path; setup() then takes the activity through create, start, postCreate and resume and makes
     * it visible so its views get laid out.
     */
    @Before
    public void openGlobe() throws Exception {
        // the device plays every sound it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // but an empty path, as a place without a sound has, is no file
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new FileNotFoundException());
        controller = Robolectric.buildActivity(PlacemarksDemoActivity.class).setup();
        activity = controller.get();
        // Both conditions are needed: the status ends in "created" only once the places are built,
        // and tap divides by the view's size, which stays 0 until layout.
        waitFor(() -> activity.statusText.getText().toString().endsWith("created") && activity.wwd.getWidth() > 0);
    }

    @After
    public void leave() {
        // The default bus outlives each test, so an activity left registered would also receive
        // the events that later tests post; a test that stops the activity may leave it
        // unregistered already, hence the check.
        if (EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
    }

    /** Taps the pixel that the flat map gives a place. */
    void tap(double latitude, double longitude) {
        // Longitude -180..180 spans the width and latitude -90..90 the height counted from the
        // bottom, so y is flipped; flooring picks the pixel and adding 0.5 aims at its centre. For
        // a 360 x 180 view, 41.90, 12.50 gives x = floor(192.5) + 0.5 = 192.5 and y = 180 -
        // (floor(131.9) + 0.5) = 48.5.
        int width = activity.wwd.getWidth(), height = activity.wwd.getHeight();
        float x = (float) Math.floor((longitude + 180) / 360 * width) + 0.5f;
        touch(x, height - ((float) Math.floor((latitude + 90) / 180 * height) + 0.5f));
    }

    void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time and the point and come 50 ms apart, so the view sees one
        // short tap; idling afterwards runs whatever the tap posted, such as showing the dialog,
        // before the test asserts.
        activity.wwd.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.wwd.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        // findViewById gives null when the dialog has no view with that id, and the call then
        // throws NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void placesLoadWithTheirSounds() {
        assertEquals("63 US places created", activity.statusText.getText().toString());
        // The status text must sit in the same window as the globe view.
        assertSame(activity.wwd.getRootView(), activity.statusText.getRootView());
        // The first layer holds one renderable per place, matching the 63 records checked next.
        assertEquals(63, activity.wwd.getLayers().get(0).renderables.size());
        assertEquals(63, activity.placemarks.size());
        PlacemarksDemoActivity.PlaceRecord pigeon = activity.placemarks.get(0);
        assertEquals("Rock Pigeon", pigeon.name);
        // The stub server builds this URL from the Host header it was called with, then "sounds/",
        // the bird name lower-cased with spaces turned to dashes, and ".wav": "Rock Pigeon" gives
        // rock-pigeon.wav.
        assertEquals("http://localhost:8089/sounds/rock-pigeon.wav", pigeon.soundUrl);
        assertEquals(R.drawable.rock_pigeon, pigeon.iconRes);
        assertEquals(41.90, pigeon.position.latitude, 1e-9);
        assertEquals(12.50, pigeon.position.longitude, 1e-9);
    }

    @Test
    public void placesLoadWithoutApiWithoutSounds() throws Exception {
        // With the server stopped the activity's API requests fail, yet the places must still
        // load, only with empty sound URLs.
        server.stop(0);
        try {
            PlacemarksDemoActivity offline = Robolectric.buildActivity(PlacemarksDemoActivity.class).setup().get();
            // leave() only unregisters the field activity, so this second one is unregistered at
            // once; otherwise it would keep receiving this and later tests' posts. The post below
            // therefore reaches only the field activity.
            EventBus.getDefault().unregister(offline);
            waitFor(() -> offline.statusText.getText().toString().endsWith("created"));
            assertEquals("63 US places created", offline.statusText.getText().toString());
            assertEquals("", offline.placemarks.get(0).soundUrl);
            EventBus.getDefault().post(new BirdSoundEvent(offline.searchResults.get(0)));
            // The dialog must still open for a place whose sound URL is empty.
            assertEquals("Rock Pigeon", text(ShadowDialog.getLatestDialog(), R.id.txt_name));
        } finally {
            // The restarted server goes back into the shared static field, so later tests find it
            // running and stopServer stops this one rather than the one stopped above.
            server = StubServer.start(8089);
        }
    }

    @Test
    public void tapOpensBirdDialogPlaysAndDeselects() throws Exception {
        // These are the first place's coordinates, so the tap lands on its placemark.
        tap(41.90, 12.50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rock Pigeon", text(dialog, R.id.txt_name));
        assertEquals(activity.getString(R.string.rock_pigeon), text(dialog, R.id.txt_desc));
        // The first renderable belongs to the first place, the one just tapped.
        p.a.a.x.b placemark = (p.a.a.x.b) activity.wwd.getLayers().get(0).renderables.get(0);
        assertTrue(placemark.highlighted);
        // Preparation completes on the looper rather than within the tap, so the test waits before
        // pressing play.
        waitFor(() -> shadowOf(activity.birdSoundPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
        dialog.findViewById(R.id.btn_sound).performClick();
        assertTrue(activity.birdSoundPlayer.isPlaying());
        assertEquals("Playing", activity.statusText.getText().toString());
        // Once the looper has run, dismissing the dialog must have stopped the bird sound.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.birdSoundPlayer.isPlaying());
        // A second tap on the selected placemark deselects it: no new dialog is shown and the
        // highlight is cleared.
        tap(41.90, 12.50);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(placemark.highlighted);
    }

    @Test
    public void tapAtTheCornerPicksWithinTheClippedViewport() {
        String label = "Edge Bird%%" + R.string.gadwall + "%%%%" + R.drawable.gadwall;  // and no sound
        // 89.99, -179.99 falls on the top-left pixel: x = floor(0.01 / 360 * width) = 0, and the
        // row counted from the bottom is floor(179.99 / 180 * height), which is height - 1, the
        // top row, for any height under 18000.
        activity.wwd.getLayers().get(0).r(new p.a.a.x.b(p.a.a.r.l_2.b(89.99, -179.99, 0), null, label));
        // The touch is sent directly rather than through tap, so it lands inside pixel 0, 0
        // without being moved to the pixel's centre.
        touch(0.2f, 0.6f);  // the pick square reaches past the left and top edges
        assertEquals("Edge Bird", text(ShadowDialog.getLatestDialog(), R.id.txt_name));
    }

    @Test
    public void birdSoundEventOpensDialog() {
        // Posting the event opens the same dialog a tap does, without any touch.
        BirdPlace whinchat = activity.searchResults.get(1);
        EventBus.getDefault().post(new BirdSoundEvent(whinchat));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Whinchat", text(dialog, R.id.txt_name));
        assertEquals(activity.getString(R.string.whinchat), text(dialog, R.id.txt_desc));
    }

    @Test
    public void searchMatchesSubstringIgnoringCase() {
        // Matching ignores case, so "OWL" finds every name containing "Owl", in the order listed
        // below; a search that matches nothing leaves an empty list rather than the previous
        // results.
        EventBus.getDefault().post(new SearchBirdEvent("OWL"));
        ArrayList<String> names = new ArrayList<>();
        for (BirdPlace place : activity.searchResults) {
            names.add(place.name);
        }
        assertEquals("[Barn Owl, Great Horned Owl, Ferruginous Pygmy Owl, Tropical Screech Owl, Tawny Owl, Little Owl]", names.toString());
        EventBus.getDefault().post(new SearchBirdEvent("penguin"));
        assertTrue(activity.searchResults.isEmpty());
    }

    @Test
    public void bundledSoundPlays() {
        assertEquals(15, activity.soundResources.size());
        // The id is looked up by name, so the assertion ties index 3 to the raw resource fart_3.
        int fart3 = activity.getResources().getIdentifier("fart_3", "raw", activity.getPackageName());
        assertEquals(fart3, activity.soundResources.get(3).soundRes);
        EventBus.getDefault().post(new FortSoundEvent(fart3));
        // No wait is needed: the bundled sound is already playing when post returns.
        assertTrue(activity.fortSoundPlayer.isPlaying());
    }

    @Test
    public void leavingHaltsPlayersAndEvents() {
        EventBus.getDefault().post(new FortSoundEvent(R.raw.fart_0));
        // Pausing alone must stop the bundled sound.
        controller.pause();
        assertFalse(activity.fortSoundPlayer.isPlaying());
        controller.stop();
        // After stop a search no longer reaches the activity, so searchResults keeps the very same
        // list; after start it does, and the search assigns a new list rather than refilling the
        // old one.
        ArrayList<BirdPlace> before = activity.searchResults;
        EventBus.getDefault().post(new SearchBirdEvent("owl"));
        assertSame(before, activity.searchResults);
        controller.start();
        EventBus.getDefault().post(new SearchBirdEvent("owl"));
        assertNotSame(before, activity.searchResults);
    }

    /** A call in the wrong state then fails as it does on a device. */
    static void emulateDevice(MediaPlayer player) {
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    /**
     * The test plays a bundled sound, opens the pigeon's dialog, pauses and resumes the activity,
     * opens the dialog again and plays the bird sound, then starts another bundled sound; that
     * must cut the bird sound, and pausing and stopping must leave the bundled player silent. Each
     * player is switched to device behaviour only after its first use, so only the calls after the
     * switch are held to device rules.
     */
    @Test
    public void pausingAfterOneSoundCutTheOther() throws Exception {
        BirdPlace pigeon = activity.searchResults.get(0);
        EventBus.getDefault().post(new FortSoundEvent(R.raw.fart_0));
        emulateDevice(activity.fortSoundPlayer);
        EventBus.getDefault().post(new BirdSoundEvent(pigeon));
        waitFor(() -> shadowOf(activity.birdSoundPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
        // pause() and resume() both return the controller, so the activity passes through pause
        // and resume while the fort player is already under device rules.
        controller.pause().resume();
        EventBus.getDefault().post(new BirdSoundEvent(pigeon));
        waitFor(() -> shadowOf(activity.birdSoundPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
        emulateDevice(activity.birdSoundPlayer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sound).performClick();
        EventBus.getDefault().post(new FortSoundEvent(R.raw.fart_1));
        assertFalse(activity.birdSoundPlayer.isPlaying());
        controller.pause().stop();
        assertFalse(activity.fortSoundPlayer.isPlaying());
    }
}
