/*
 * Shows bird locations as placemarks on a map view, opens a dialog for a chosen bird and plays
 * bird sounds. onCreate builds a status line, two MediaPlayers and a touch controller, then starts
 * an asynchronous request for bird data. PlacemarkLoader reads a CSV raw resource on a worker
 * thread into the placemarks and searchResults lists and builds a layer of placemarks. Each
 * placemark's label packs the place's name, description id, sound URL and icon id, and the tap
 * handler unpacks it to fill the dialog. EventBus events, delivered only between onStart and
 * onStop, open the same dialog for a searched place, filter the places by name, or play a raw
 * sound on the second player. Both players are replaced with new instances when a new sound is
 * chosen, so every callback and lifecycle method reads the fields again instead of keeping a
 * reference.
 */
package com.evvator.newlivewallpaperapp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvator.newlivewallpaperapp.R;
import com.evvator.newlivewallpaperapp.utils.BirdRest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.birds.wallpaper.ui.WorldWindActivity;
import app.birds.wallpaper.ui.WallPhotosCallback;
import app.birds.wallpaper.data.BirdSoundEvent;
import app.birds.wallpaper.data.FortSoundEvent;
import app.birds.wallpaper.data.SearchBirdEvent;
import app.birds.wallpaper.data.ApiClient;
import app.birds.wallpaper.data.ApiInterceptor;
import app.birds.wallpaper.data.BirdInfo;
import app.birds.wallpaper.model.BirdPlace;
import app.birds.wallpaper.model.SoundResource;
import app.common.util.AppHelper;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import p.a.a.r.q_2;
import p.a.a.r.r_2;
import p.a.a.r.s_2;
import p.a.a.u.f;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity that shows the bird places, owns both sound players and receives the EventBus events.
 * It inherits wwd and interactionHelper from WorldWindActivity; wwd must already exist once
 * super.onCreate returns, because onCreate sets its controller right after that call.
 */
public class PlacemarksDemoActivity extends WorldWindActivity {

    /**
     * Status line placed over the globe frame in onCreate. The loader's progress, the dialogs and
     * the player callbacks all write their state here. It stays null until onCreate runs, so
     * nothing that writes to it may run before then.
     */
    public TextView statusText = null;
    /**
     * birdSoundPlayer streams a bird's sound from a URL, and fortSoundPlayer plays raw resources.
     * Each field is swapped for a new instance when a new sound is chosen, so the listeners below
     * call start and stop through the field, not through a reference they kept.
     */
    public MediaPlayer birdSoundPlayer, fortSoundPlayer;
    /**
     * Bird data that loadPlacemarks searches by exact name to find a sound URL. An entry counts
     * only if it is in this list when the loader reaches that row; rows read earlier keep an empty
     * URL.
     */
    public List<BirdInfo> birdInfos = new ArrayList<>();
    /**
     * Every CSV row parsed by loadPlacemarks, in file order. doInBackground turns each record into
     * a placemark and onSearchBirdEvent filters them by name. Rows are appended, so each loader
     * run adds to what is already here.
     */
    public ArrayList<PlaceRecord> placemarks = new ArrayList<>();
    /**
     * Holds one BirdPlace per loaded row until the first search. onSearchBirdEvent then replaces
     * it with a new list holding only the matches, so code that took a reference earlier keeps the
     * older contents.
     */
    public ArrayList<BirdPlace> searchResults = new ArrayList<>();
    /**
     * Each PlacemarkLoader run appends fifteen entries, numbered 1 to 15.
     */
    public ArrayList<SoundResource> soundResources = new ArrayList<>();

    /**
     * Immutable record for one CSV row. iconRes and descRes are 0 when the name matched none of
     * the listed birds, and soundUrl is empty when no birdInfos entry had the same name.
     */
    public static class PlaceRecord {

        public final p.a.a.r.l_2 position;
        public final String name;
        public final String soundUrl;
        public final int iconRes;
        public final int descRes;

        public PlaceRecord(p.a.a.r.l_2 position, String name, int iconRes, int descRes, String soundUrl) {
            this.position = position;
            this.name = name;
            this.iconRes = iconRes;
            this.descRes = descRes;
            this.soundUrl = soundUrl;
        }
    }

    /**
     * Builds the UI and the players, then starts the bird data request. super.onCreate has to run
     * first, because the globe frame and wwd are read right after it. Retrofit's enqueue returns
     * at once, and WallPhotosCallback gets the response later, so nothing here may rely on that
     * data having arrived.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.statusText = new TextView(this);
        this.statusText.setTextColor(Color.YELLOW);

        // The status text is added as the last child of the frame, so a FrameLayout draws it over
        // the views already there.
        FrameLayout frameLayout = findViewById(R.id.globe);
        frameLayout.addView(this.statusText);

        // Both players start idle and are set to the music stream before any data source is given.
        // setAudioStreamType only takes effect before the player is prepared.
        birdSoundPlayer = new MediaPlayer();
        birdSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        fortSoundPlayer = new MediaPlayer();
        fortSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Touches on wwd now go through MapTouchHandler, which picks the object under the finger
        // and opens the bird dialog on a tap.
        this.wwd.setWorldWindowController(new MapTouchHandler());

        // The base URL is read on every create, but it is only used while ApiClient.retrofit is
        // still null. Once a shared client exists, its own base URL is used.
        String url = AppHelper.getBaseUrl(getApplicationContext());
        // Reuse the shared Retrofit client, creating it on first use.
        Retrofit retrofit = ApiClient.retrofit;
        if (retrofit == null) {
            // Every request made by this client passes through ApiInterceptor, and the Gson
            // converter turns the JSON body into the List<BirdInfo> that the call declares.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new ApiInterceptor());
            OkHttpClient client = builder.build();
            retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).client(client)
                    .build();
            ApiClient.retrofit = retrofit;
        }
        BirdRest birdRest = retrofit.create(BirdRest.class);
        Call<List<BirdInfo>> call = birdRest.getWallScannerPhotos();
        // The callback gets this activity so that it can act on the activity when the response or
        // a failure arrives.
        call.enqueue(new WallPhotosCallback(this));
    }

    /**
     * Controller that passes each touch to a GestureDetector first and falls back to the inherited
     * handling when the detector reports the event unhandled. onDown picks the object under the
     * finger and stores it in lastHitObject; onSingleTapUp then acts on that stored pick. A tap
     * therefore depends on onDown having run for the same gesture.
     */
    public class MapTouchHandler extends p.a.a.b {

        /**
         * Set by onDown to the object under the finger, or null when nothing was picked. The
         * following onSingleTapUp reads it.
         */
        public Object lastHitObject;
        /**
         * The object that was last passed true. Tapping it again passes it false and clears this
         * field, so a second tap on the same placemark turns its selection off.
         */
        public Object lastSelectedObject;
        public GestureDetector gestureDetector;
        /**
         * Lets the anonymous gesture listener reach the enclosing activity's players, status line
         * and resources.
         */
        final PlacemarksDemoActivity outerActivity() {
            return PlacemarksDemoActivity.this;
        }

        public MapTouchHandler() {
            // The detector is built with the application context. Its listener keeps the pick
            // state in this handler's fields, so both callbacks see the same values.
            this.gestureDetector = new GestureDetector(outerActivity().getApplicationContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent event) {
                            // Pick the topmost object under the touch point.
                            lastHitObject = null;
                            p.a.a.n_2 worldWindow = MapTouchHandler.this.a;
                            float x = event.getX();
                            float y = event.getY();
                            p.a.a.k pickedObjects = new p.a.a.k();
                            // When worldWindow.x is set, no pick is done. pickedObjects then stays
                            // empty, and the next tap selects nothing.
                            if (!worldWindow.x) {
                                // Touch y is measured down from the top, so it is flipped against
                                // the view height before the viewport test. With a height of 1000,
                                // a touch at y = 300 gives pickY 700.
                                int pickX = Math.round(x);
                                int pickY = Math.round(worldWindow.getHeight() - y);
                                s_2 viewport = worldWindow.r;
                                // The left and bottom edges count as inside and the right and top
                                // edges do not. A viewport at x 0 with width 1080 accepts pickX
                                // from 0 to 1079.
                                boolean inViewport = pickX >= viewport.a_4 && pickX < viewport.a_4 + viewport.c
                                        && pickY >= viewport.b && pickY < viewport.b + viewport.d;
                                if (inViewport) {
                                    p.a.a.r.e pickRay = new p.a.a.r.e();
                                    double screenY = worldWindow.getHeight() - y;
                                    worldWindow.b(worldWindow.B, worldWindow.A);
                                    p.a.a.r.i matrix = worldWindow.B;
                                    matrix.f(worldWindow.A);
                                    matrix.d();
                                    // rayFound stays false when the call on B can't produce a ray
                                    // for this screen point. In that case no pick frame is sent
                                    // and pickedObjects stays empty.
                                    boolean rayFound = false;
                                    if (worldWindow.B.o(x, screenY, worldWindow.r, pickRay.a_4, pickRay.b)) {
                                        r_2 direction = pickRay.b;
                                        direction.k(pickRay.a_4);
                                        direction.h();
                                        rayFound = true;
                                    }
                                    if (rayFound) {
                                        p.a.a.c frame = p.a.a.c.a(worldWindow.t);
                                        frame.g = pickedObjects;
                                        // The pick area is a 3 by 3 pixel square that starts one
                                        // pixel left of and below the touch, so it covers the
                                        // touched pixel and its eight neighbours.
                                        s_2 pickViewport = new s_2(pickX - 1, pickY - 1, 3, 3);
                                        frame.h = pickViewport;
                                        s_2 windowViewport = worldWindow.r;
                                        if (windowViewport == null) {
                                            throw new IllegalArgumentException(p.a.a.y.e.d(Log.ERROR, "Viewport", "intersect",
                                                    "missingViewport"));
                                        }
                                        // Clip the pick viewport to the window viewport.
                                        int width = pickViewport.c;
                                        int height = pickViewport.d;
                                        int windowWidth = windowViewport.c;
                                        int windowHeight = windowViewport.d;
                                        // Clipping only happens when both rectangles have a
                                        // positive size and overlap. Otherwise the 3 by 3 square
                                        // is sent unchanged.
                                        if (width > 0 && height > 0 && windowWidth > 0 && windowHeight > 0) {
                                            int left = pickViewport.a_4;
                                            int windowLeft = windowViewport.a_4;
                                            if (left < windowWidth + windowLeft && windowLeft < left + width) {
                                                int bottom = pickViewport.b;
                                                int windowBottom = windowViewport.b;
                                                if (bottom < windowHeight + windowBottom && windowBottom < bottom + height) {
                                                    // Left and bottom edges are pulled in first. For a
                                                    // touch at pickX 0 in a viewport that starts at 0,
                                                    // left is -1, so the width shrinks from 3 to 2 and
                                                    // left moves to 0.
                                                    if (left < windowLeft) {
                                                        pickViewport.c = width - (windowLeft - left);
                                                        pickViewport.a_4 = windowLeft;
                                                    }
                                                    if (bottom < windowBottom) {
                                                        pickViewport.d = height - (windowBottom - bottom);
                                                        pickViewport.b = windowBottom;
                                                    }
                                                    int newLeft = pickViewport.a_4;
                                                    int right = pickViewport.c + newLeft;
                                                    int windowRight = windowViewport.a_4 + windowViewport.c;
                                                    // Right and top edges are trimmed next, using the
                                                    // corrected left and bottom. At pickX 1079 in a
                                                    // viewport 1080 wide, the square spans 1078 to 1081,
                                                    // so its width becomes 1080 - 1078 = 2.
                                                    if (right > windowRight) {
                                                        pickViewport.c = windowRight - newLeft;
                                                    }
                                                    int newBottom = pickViewport.b;
                                                    int top = pickViewport.d + newBottom;
                                                    int windowTop = windowViewport.b + windowViewport.d;
                                                    if (top > windowTop) {
                                                        pickViewport.d = windowTop - newBottom;
                                                    }
                                                }
                                            }
                                        }
                                        // The frame carries the touch point, the ray and the
                                        // clipped pick area, and is handed to worldWindow.e. The
                                        // wait below relies on other code setting frame.l and
                                        // signalling frame.o once the frame is done.
                                        frame.i = new q_2(pickX, pickY);
                                        frame.j = pickRay;
                                        frame.k = true;
                                        worldWindow.e(frame);
                                        // Wait until the pick frame has been processed.
                                        frame.n.lock();
                                        try {
                                            // The flag is checked again after each wake-up, so a
                                            // spurious wake-up doesn't end the wait. An interrupt
                                            // ends the wait early and leaves pickedObjects with
                                            // whatever it holds at that moment. The lock is
                                            // released in either case.
                                            while (!frame.l) {
                                                frame.m = true;
                                                frame.o.await();
                                            }
                                        } catch (InterruptedException ignored) {
                                        } finally {
                                            frame.n.unlock();
                                        }
                                    }
                                }
                            }
                            // The first entry in index order whose a_4 is set wins. When no entry
                            // has it set, lastHitObject stays null and the following tap changes
                            // nothing.
                            int size = pickedObjects.a.size();
                            p.a.a.j topObject = null;
                            for (int i = 0; i < size; i++) {
                                p.a.a.j picked = pickedObjects.a.valueAt(i);
                                if (picked.a_4) {
                                    topObject = picked;
                                    break;
                                }
                            }
                            if (topObject != null) {
                                lastHitObject = topObject.c;
                            }
                            // Returning false means the gesture detector doesn't consume the
                            // touch-down, so the event goes on to the inherited handling in
                            // a(MotionEvent).
                            return false;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            // Only a hit of type p.a.a.x.a reacts. A tap on empty space leaves the
                            // current selection as it is.
                            if (lastHitObject instanceof p.a.a.x.a) {
                                // armed is true when the object hit differs from the one selected
                                // before. A second tap on the same object gives false, which both
                                // clears its selection and skips the dialog.
                                boolean armed = (lastHitObject != lastSelectedObject);

                                // De-highlight the previously highlighted placemark.
                                if (armed && lastSelectedObject != null && lastSelectedObject instanceof p.a.a.x.a) {
                                    ((p.a.a.x.a) lastSelectedObject).a(false);
                                }

                                // Show the bird dialog and load its sound when another placemark was picked.
                                if (armed && lastHitObject instanceof p.a.a.w.l_2) {

                                    try {
                                        // The old player is stopped while it is playing and
                                        // released in any state. A new player replaces the field.
                                        if (outerActivity().birdSoundPlayer != null && outerActivity().birdSoundPlayer.isPlaying()) {
                                            outerActivity().birdSoundPlayer.stop();
                                        }
                                        outerActivity().birdSoundPlayer.release();
                                    } catch (Exception ex) {
                                    }
                                    outerActivity().birdSoundPlayer = new MediaPlayer();
                                    outerActivity().birdSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                    p.a.a.w.l_2 placemark = (p.a.a.w.l_2) lastHitObject;
                                    // The fields are read in the order PlacemarkLoader joins them:
                                    // name, description id, sound URL, icon id. For example,
                                    // Merlin%%12%%%%34 splits into Merlin, 12, an empty string and
                                    // 34, because split keeps empty fields in the middle. A name
                                    // containing %% would shift these positions.
                                    String[] data=placemark.j().split("%%");

                                    String mName=data[0];
                                    // parseInt throws NumberFormatException on a field that isn't
                                    // a whole number. Labels built by the loader always hold ints
                                    // here, and 0 for birds it doesn't list.
                                    int mDescription=Integer.parseInt(data[1]);
                                    int mDrawable=Integer.parseInt(data[3]);
                                    String mURL=data[2];

                                    // The dialog uses custom_dialog on a transparent window
                                    // background, so only the layout itself is visible. btn_sound
                                    // is final because the player listeners below capture it.
                                    Dialog dialog = new Dialog(outerActivity());
                                    dialog.setContentView(R.layout.custom_dialog);
                                    Window window = dialog.getWindow();
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    final GifImageView view = dialog.findViewById(R.id.btn_sound);

                                    ImageView birdIcon = dialog.findViewById(R.id.bird_icon);
                                    birdIcon.setImageResource(mDrawable);
                                    TextView txt_name = dialog.findViewById(R.id.txt_name);
                                    TextView txt_desc = dialog.findViewById(R.id.txt_desc);
                                    txt_name.setText(mName);
                                    txt_desc.setText(outerActivity().getResources().getString(mDescription));
                                    try {
                                        // setDataSource works here because the player was just
                                        // created and is idle. prepareAsync returns at once and
                                        // reports later through the prepared or error listener. If
                                        // setDataSource throws, the trace is printed and no
                                        // preparation starts, so the button keeps its first
                                        // listener.
                                        outerActivity().birdSoundPlayer.setDataSource(mURL);
                                        outerActivity().birdSoundPlayer.prepareAsync();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The listeners are attached after prepareAsync has been
                                    // called. They still receive the result, because MediaPlayer
                                    // posts its callbacks to this thread's looper, which is busy
                                    // until this tap handler returns.
                                    outerActivity().birdSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    outerActivity().statusText.setText("Playing");
                                                    outerActivity().birdSoundPlayer.start();

                                                }
                                            });
                                        }
                                    });
                                    // On an error the button gets the same start listener as on
                                    // success. Returning false makes MediaPlayer also call the
                                    // completion listener.
                                    outerActivity().birdSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    outerActivity().statusText.setText("Playing");
                                                    outerActivity().birdSoundPlayer.start();
                                                }
                                            });
                                            return false;
                                        }
                                    });
                                    // This listener is set before any callback can run, so until
                                    // preparation ends a click only writes Stop. The prepared or
                                    // error callback then replaces it with the start listener.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            outerActivity().statusText.setText("Stop");
                                        }
                                    });
                                    outerActivity().interactionHelper.setListener(null);
                                    dialog.show();
                                    // Dismissing the dialog stops whatever player the field holds
                                    // at that moment, so the sound doesn't go on after the dialog
                                    // closes.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            outerActivity().birdSoundPlayer.stop();
                                            outerActivity().statusText.setText("Stop");

                                        }
                                    });
                                    // The end of playback only updates the status. A later click
                                    // calls start again, which MediaPlayer accepts after
                                    // completion and plays from the beginning.
                                    outerActivity().birdSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            outerActivity().statusText.setText("On completion");
                                        }
                                    });

                                }


                                ((p.a.a.x.a) lastHitObject).a(armed);
                                MapTouchHandler.this.a.f();

                                // Example sequence: tapping A passes A true and stores A. Tapping
                                // B then passes A false and B true and stores B. Tapping B again
                                // passes B false and clears the field.
                                lastSelectedObject = armed ? lastHitObject : null;
                            }

                            return false;
                        }
                    });
        }

        /**
         * Returns true only when the gesture detector consumed the event. Because the callbacks
         * here return false, events go on to super.a, so picking doesn't block the inherited touch
         * handling.
         */
        @Override
        public boolean a(MotionEvent event) {
            boolean eventHandled = gestureDetector.onTouchEvent(event);
            if (!eventHandled) {
                eventHandled = super.a(event);
            }
            return eventHandled;
        }
    }

    /**
     * AsyncTask that parses the place file and builds the placemarks on a worker thread, then adds
     * the finished layer on the main thread in onPostExecute. doInBackground appends to the
     * activity's placemarks, searchResults and soundResources from the worker thread, so those
     * lists are only complete once onPostExecute has run.
     */
    public class PlacemarkLoader extends AsyncTask<Void, String, Void> {


        /**
         * Collects every placemark built in doInBackground. It is only handed to wwd's layer list
         * in onPostExecute, on the main thread.
         */
        public f placesLayer = new f();
        /**
         * Counts the placemarks put into placesLayer; the final status line shows this number.
         */
        public int placeCount;

        @Override
        public Void doInBackground(Void... params) {
            // loadPlacemarks runs first and fills placemarks completely, so the loop below sees
            // every row that was read.
            this.loadPlacemarks();

            this.publishProgress("Creating place icons...");

            // Each label joins four fields with %%: name, description id, sound URL and icon id. A
            // Merlin row with ids 12 and 34 and no sound gives Merlin%%12%%%%34, which
            // onSingleTapUp splits back apart.
            for (PlaceRecord place : placemarks) {

                // Create a label from the place attributes.
                String label = place.name + "%%" + String.valueOf(place.descRes)+"%%"+place.soundUrl+"%%"+String.valueOf(place.iconRes);

                // Create a placemark at the place's location.
                p.a.a.x.b placemark = new p.a.a.x.b(place.position, null, label);
                // Each placemark gets its own PlaceIconSupplier, which holds the activity's
                // Resources and this place's record.
                placemark.o = new PlaceIconSupplier(PlacemarksDemoActivity.this.getResources(), place);
                placemark.j_2 = true;
                placemark.k = 1.5e6;

                this.placesLayer.r(placemark);
                this.placeCount += 1;
            }

            //soundResources
            for (int i = 0; i < 15; i++) {
                // Raw resources fart_0 to fart_14 are looked up by name. getIdentifier returns 0
                // when no resource has that name, and such an entry is still added. Each entry is
                // numbered i + 1, so fart_3 becomes number 4.
                String soundName = "fart_" + i;
                int resID = getResources().getIdentifier(soundName, "raw", getPackageName());
                SoundResource soundResource = new SoundResource(resID, i + 1);
                soundResources.add(soundResource);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread for each publishProgress call and shows the first string
            // passed to it.
            statusText.setText(progress[0]);
        }

        @Override
        public void onPostExecute(Void placemarks) {
            super.onPostExecute(placemarks);
            wwd.getLayers().d(this.placesLayer);
            // %,d with Locale.US groups thousands with commas, so a count of 1234 shows as 1,234
            // US places created.
            statusText.setText(String.format(Locale.US, "%,d US places created", this.placeCount));
            wwd.f();
        }

        /**
         * Reads the raw CSV resource ntad_place. The first line names the columns and every later
         * line is one place. It runs on the worker thread and reads birdInfos there.
         */
        public final void loadPlacemarks() {
            this.publishProgress("Loading NTAD place database...");

            InputStream inputStream = null;
            BufferedReader reader = null;

            try {
                inputStream = getResources().openRawResource(R.raw.ntad_place);
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // Read the column headings from the first line in the file.
                String line = reader.readLine();
                // Columns are found by heading, so their order in the file doesn't matter. A
                // missing heading gives -1, and the first data row then throws
                // ArrayIndexOutOfBoundsException. Fields are split on plain commas, so a field
                // containing a comma shifts the columns. An empty file makes the first readLine
                // return null, and split on it throws NullPointerException.
                List<String> colNames = Arrays.asList(line.split(","));
                int latCol = colNames.indexOf("LATITUDE");
                int lonCol = colNames.indexOf("LONGITUDE");
                int nameCol = colNames.indexOf("NAME");

                // Every branch of the chain below sets both ids, including the final else, so a
                // row never keeps the ids of an earlier row.
                int mDrawable = 0, mDescription = 0;

                String mURL = "";
                while ((line = reader.readLine()) != null) {
                    // Reset for each row, so a bird with no matching BirdInfo gets an empty URL
                    // instead of the previous row's URL.
                    mURL = "";
                    String[] s = line.split(",");

                    // Names are compared exactly and are case-sensitive. Each listed name chooses
                    // its own drawable and description string, and any other name falls through to
                    // the final else.
                    if (s[nameCol].equals("Rock Pigeon")) {
                        // The URL comes from the first birdInfos entry with the same name. With no
                        // such entry, or while birdInfos is still empty, mURL stays empty.
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.rock_pigeon;
                        mDescription = R.string.rock_pigeon;
                    } else if (s[nameCol].equals("Whinchat")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.whinchat;
                        mDescription = R.string.whinchat;
                    } else if (s[nameCol].equals("Red Kite")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.red_kite;
                        mDescription = R.string.red_kite;
                    } else if (s[nameCol].equals("Ring Ouzel")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.ring_ouzel;
                        mDescription = R.string.ring_ouzel;
                    } else if (s[nameCol].equals("Carrion Crow")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.carrion_crow;
                        mDescription = R.string.carrion_crow;
                    } else if (s[nameCol].equals("Mew Gull")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.mew_gull;
                        mDescription = R.string.mew_gull;
                    } else if (s[nameCol].equals("White Tailed Tropicbird")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.white_tailed_tropicbird;
                        mDescription = R.string.white_tailed_tropicbird;
                    } else if (s[nameCol].equals("Zebra Dove")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.zebra_dove;
                        mDescription = R.string.zebra_dove;
                    } else if (s[nameCol].equals("Striated Heron")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.striated_heron;
                        mDescription = R.string.striated_heron;
                    } else if (s[nameCol].equals("Reunion Harrier")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.reunion_harrier;
                        mDescription = R.string.reunion_harrier;
                    } else if (s[nameCol].equals("Merlin")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.merlin;
                        mDescription = R.string.merlin;
                    } else if (s[nameCol].equals("Barn Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.barn_owl;
                        mDescription = R.string.barn_owl;
                    } else if (s[nameCol].equals("Great Horned Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.great_horned_owl;
                        mDescription = R.string.great_horned_owl;
                    } else if (s[nameCol].equals("White Bellied Chachalaca")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.white_bellied_chachalaca;
                        mDescription = R.string.white_bellied_chachalaca;
                    } else if (s[nameCol].equals("Ferruginous Pygmy Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.ferruginous_pygmy_owl;
                        mDescription = R.string.ferruginous_pygmy_owl;
                    } else if (s[nameCol].equals("Gadwall")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.gadwall;
                        mDescription = R.string.gadwall;
                    } else if (s[nameCol].equals("Tropical Screech Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.tropical_screech_owl;
                        mDescription = R.string.tropical_screech_owl;
                    } else if (s[nameCol].equals("Yellow Crowned Night Heron")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.yellow_crowned_night_heron;
                        mDescription = R.string.yellow_crowned_night_heron;
                    } else if (s[nameCol].equals("Canada Goose")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.canada_goose;
                        mDescription = R.string.canada_goose;
                    } else if (s[nameCol].equals("Mourning Dove")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.mourning_dove;
                        mDescription = R.string.mourning_dove;
                    } else if (s[nameCol].equals("Turkey Vulture")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.turkey_vulture;
                        mDescription = R.string.turkey_vulture;
                    } else if (s[nameCol].equals("Blue Jay")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.blue_jay;
                        mDescription = R.string.blue_jay;
                    } else if (s[nameCol].equals("American Crow")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.american_crow;
                        mDescription = R.string.american_crow;
                    } else if (s[nameCol].equals("Black Capped Chickadee")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.black_capped_chickadee;
                        mDescription = R.string.black_capped_chickadee;
                    } else if (s[nameCol].equals("Red Breasted Nuthatch")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.red_breasted_nuthatch;
                        mDescription = R.string.red_breasted_nuthatch;
                    }
                    else if (s[nameCol].equals("American Goldfinch")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.american_goldfinch;
                        mDescription = R.string.american_goldfinch;
                    }  else if (s[nameCol].equals("Mallard")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.mallard;
                        mDescription = R.string.mallard;
                    } else if (s[nameCol].equals("Red Eyed Dove")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.red_eyed_dove;
                        mDescription = R.string.red_eyed_dove;
                    } else if (s[nameCol].equals("Knysna Turaco")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.knysna_turaco;
                        mDescription = R.string.knysna_turaco;
                    } else if (s[nameCol].equals("Red Chested Cuckoo")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.red_chested_cuckoo;
                        mDescription = R.string.red_chested_cuckoo;
                    } else if (s[nameCol].equals("African Swift")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.african_swift;
                        mDescription = R.string.african_swift;
                    } else if (s[nameCol].equals("Hadada Ibis")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.hadada_ibis;
                        mDescription = R.string.hadada_ibis;
                    } else if (s[nameCol].equals("Speckled Mousebird")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.speckled_mousebird;
                        mDescription = R.string.speckled_mousebird;
                    } else if (s[nameCol].equals("African Black Headed Oriole")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.african_black_headed_oriole;
                        mDescription = R.string.african_black_headed_oriole;
                    } else if (s[nameCol].equals("Cape Batis")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.cape_batis;
                        mDescription = R.string.cape_batis;
                    } else if (s[nameCol].equals("Southern Boubou")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.southern_boubou;
                        mDescription = R.string.southern_boubou;
                    } else if (s[nameCol].equals("Cape Crow")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.cape_crow;
                        mDescription = R.string.cape_crow;
                    } else if (s[nameCol].equals("Eurasian Collared Dove")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.eurasian_collared_dove;
                        mDescription = R.string.eurasian_collared_dove;
                    } else if (s[nameCol].equals("Syrian Woodpecker")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.syrian_woodpecker;
                        mDescription = R.string.syrian_woodpecker;
                    } else if (s[nameCol].equals("Eurasian Jay")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.eurasian_jay;
                        mDescription = R.string.eurasian_jay;
                    } else if (s[nameCol].equals("Eurasian Magpie")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.eurasian_magpie;
                        mDescription = R.string.eurasian_magpie;
                    } else if (s[nameCol].equals("Great Tit")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.great_tit;
                        mDescription = R.string.great_tit;
                    } else if (s[nameCol].equals("Crested Lark")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.crested_lark;
                        mDescription = R.string.crested_lark;
                    } else if (s[nameCol].equals("Common Chiffchaff")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.common_chiffchaff;
                        mDescription = R.string.common_chiffchaff;
                    } else if (s[nameCol].equals("Long Tailed Tit")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.long_tailed_tit;
                        mDescription = R.string.long_tailed_tit;
                    } else if (s[nameCol].equals("Europan Robin")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.european_robin;
                        mDescription = R.string.european_robin;
                    } else if (s[nameCol].equals("Black Redstart")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.black_redstart;
                        mDescription = R.string.black_redstart;
                    } else if (s[nameCol].equals("Great Cormorant")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.great_cormorant;
                        mDescription = R.string.great_cormorant;
                    } else if (s[nameCol].equals("European Golden Plover")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.european_golder_plover;
                        mDescription = R.string.european_golden_plover;
                    } else if (s[nameCol].equals("Eurasian Sparrowhawk")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.eurasian_sparrowhawk;
                        mDescription = R.string.eurasian_sparrowhawk;
                    } else if (s[nameCol].equals("Coal Tit")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.coal_tit;
                        mDescription = R.string.coal_tit;
                    } else if (s[nameCol].equals("Whimbrel")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.whimbrel;
                        mDescription = R.string.whimbrel;
                    } else if (s[nameCol].equals("Curlew Sandpiper")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.curlew_sandpiper;
                        mDescription = R.string.curlew_sandpiper;
                    } else if (s[nameCol].equals("Sanderling")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.sanderling;
                        mDescription = R.string.sanderling;
                    } else if (s[nameCol].equals("Terek Sandpiper")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.terek_sandpiper;
                        mDescription = R.string.terek_sandpiper;
                    }else if (s[nameCol].equals("Common Greenshank")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.common_greenshank;
                        mDescription = R.string.common_greenshank;
                    }else if (s[nameCol].equals("Water Rail")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.water_rail;
                        mDescription = R.string.water_rail;
                    }else if (s[nameCol].equals("Whooper Swan")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.whooper_swan;
                        mDescription = R.string.whooper_swan;
                    } else if (s[nameCol].equals("Great Egret")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.great_egret;
                        mDescription = R.string.great_egret;
                    }else if (s[nameCol].equals("Gray Heron")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.gray_heron;
                        mDescription = R.string.gray_heron;
                    }else if (s[nameCol].equals("Tawny Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.tawny_owl;
                        mDescription = R.string.tawny_owl;
                    }else if (s[nameCol].equals("Little Owl")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.little_owl;
                        mDescription = R.string.little_own;
                    } else if (s[nameCol].equals("Pied Avocet")) {
                        for (int i = 0; i < birdInfos.size(); i++) {
                            if (birdInfos.get(i).getName().equals(s[nameCol])) {
                                mURL = birdInfos.get(i).getSoundUrl();
                                break;
                            }
                        }
                        mDrawable = R.drawable.pied_avocet;
                        mDescription = R.string.pied_avocet;
                    } else {
                        // Names that aren't listed still become places and placemarks, with 0 for
                        // both ids.
                        mDrawable = 0;
                        mDescription = 0;
                    }

                    // The position is built from latitude, longitude and 0. A coordinate that
                    // isn't numeric makes parseDouble throw NumberFormatException, which the
                    // IOException catch below doesn't handle.
                    PlaceRecord place = new PlaceRecord(
                            p.a.a.r.l_2.b(
                                    Double.parseDouble(s[latCol]),
                                    Double.parseDouble(s[lonCol]),
                                    0), s[nameCol], mDrawable, mDescription, mURL);

                    placemarks.add(place);

                    //searchResults
                    BirdPlace birdPlace = new BirdPlace(place.position, place.name, place.iconRes, place.descRes, place.soundUrl);
                    searchResults.add(birdPlace);

                }
            } catch (IOException logged) {
                // A read error ends the loop. Rows read before the error stay in placemarks and
                // searchResults and still become placemarks.
                p.a.a.y.e.b(Log.ERROR, "Exception attempting to read NTAD Place database");
            } finally {
                // reader is passed to p.a.a.l_2.o whether reading ended normally or through the
                // catch.
                p.a.a.l_2.o(reader);
            }
        }
    }

    /**
     * Attached to each placemark in doInBackground. It keeps the Resources and the PlaceRecord it
     * was built with.
     */
    public static class PlaceIconSupplier implements p.a.a.x.b.a {
        /**
         * Static, so one map is shared by every supplier in the process. The WeakReference values
         * don't keep their objects alive, so an entry can be cleared once nothing else refers to
         * its object.
         */
        public static HashMap<String, WeakReference<p.a.a.x.c>> iconCache = new HashMap<>();
        public final Resources resources;
        public final PlaceRecord place;
        public p.a.a.x.c marker;
        public boolean loading = false;

        public PlaceIconSupplier(Resources resources, PlaceRecord place) {
            this.resources = resources;
            this.place = place;
        }
    }

    /**
     * EventBus delivers this on the main thread, and only between onStart and onStop. It opens the
     * same dialog as a map tap for event.place and prepares that place's sound URL. Unlike the tap
     * path, it also stops fortSoundPlayer and leaves every placemark's selection unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBirdSoundEvent(BirdSoundEvent event) {
        int mDrawable, mDescription;
        String mSoundUrl;
        BirdPlace birdPlace = event.place;

        try {
            // Either player is stopped while it is playing. birdSoundPlayer is released in any
            // state, as it is replaced below; a released fortSoundPlayer gets a new player, so
            // onPause and onStop can still stop it.
            if (birdSoundPlayer != null && birdSoundPlayer.isPlaying()) {
                birdSoundPlayer.stop();
            }
            birdSoundPlayer.release();
            if (fortSoundPlayer != null && fortSoundPlayer.isPlaying()) {
                fortSoundPlayer.stop();
                fortSoundPlayer.release();
                fortSoundPlayer = new MediaPlayer();
            }
        } catch (Exception ex) {
        }

        // The new player has to be created after the release above, because a released player
        // can't be used again.
        birdSoundPlayer = new MediaPlayer();
        birdSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // The values come straight from the BirdPlace, so no label has to be split here.
        String mName = birdPlace.name;
        mDescription = birdPlace.descRes;
        mDrawable = birdPlace.iconRes;
        mSoundUrl = birdPlace.soundUrl;

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final GifImageView view = dialog.findViewById(R.id.btn_sound);

        ImageView birdIcon = dialog.findViewById(R.id.bird_icon);
        // A place with iconRes or descRes 0 reaches these calls with 0, just as a tap on such a
        // placemark does.
        birdIcon.setImageResource(mDrawable);
        TextView txt_name = dialog.findViewById(R.id.txt_name);
        TextView txt_desc = dialog.findViewById(R.id.txt_desc);
        txt_name.setText(mName);
        txt_desc.setText(getResources().getString(mDescription));
        try {
            // The fresh player is idle, which setDataSource requires. prepareAsync returns at
            // once; if setDataSource throws, the trace is printed and neither callback will fire.
            birdSoundPlayer.setDataSource(mSoundUrl);
            birdSoundPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set after prepareAsync, but MediaPlayer posts its callbacks to this thread's looper, so
        // they arrive only after this handler returns and find these listeners in place.
        birdSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusText.setText("Playing");
                        birdSoundPlayer.start();

                    }
                });
            }
        });
        birdSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusText.setText("Playing");
                        birdSoundPlayer.start();
                    }
                });
                return false;
            }
        });
        // Until the prepared or error callback replaces it, a click on the sound button only
        // writes Stop to the status line.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText("Stop");
            }
        });

        interactionHelper.setListener(null);
        dialog.show();
        // Dismissing stops the player the field holds at that moment. If another bird event has
        // replaced the player in the meantime, the new player is the one stopped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                birdSoundPlayer.stop();
                statusText.setText("Stop");

            }
        });
        // Playback end only updates the status. The start listener stays on the button, so the
        // sound can be played again.
        birdSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                statusText.setText("On completion");
            }
        });
    }

    /**
     * Searches placemarks by case-insensitive substring. On SDK versions below N it does nothing,
     * and searchResults keeps its contents. For example, the query owl matches Barn Owl and Tawny
     * Owl, and an empty query matches every place, since every string contains the empty string.
     * toLowerCase uses the default locale.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBirdEvent(SearchBirdEvent searchEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String queryBirdName = searchEvent.query;

            // A new list replaces the old one instead of clearing it, so a list someone already
            // holds keeps the previous results.
            searchResults = new ArrayList<>();

            for (int i = 0; i < placemarks.size(); i++) {
                if (placemarks.get(i).name.toLowerCase().contains(queryBirdName.toLowerCase())) {
                    PlaceRecord place = placemarks.get(i);
                    BirdPlace birdPlace = new BirdPlace(place.position, place.name, place.iconRes, place.descRes, place.soundUrl);
                    searchResults.add(birdPlace);
                }
            }
        }

    }

    /**
     * Plays the raw resource event.soundRes on fortSoundPlayer after stopping any bird sound.
     * MediaPlayer.create returns null when it can't build a player, and start would then throw
     * NullPointerException, so soundRes must name a playable raw resource.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFortSoundEvent(FortSoundEvent event) {
        int soundRes = event.soundRes;


        try {
            // A released birdSoundPlayer gets a new player, so onPause and onStop can still stop
            // it. fortSoundPlayer is released in any state, as it is replaced below.
            if (birdSoundPlayer != null && birdSoundPlayer.isPlaying()) {
                birdSoundPlayer.stop();
                birdSoundPlayer.release();
                birdSoundPlayer = new MediaPlayer();
            }
            if (fortSoundPlayer != null && fortSoundPlayer.isPlaying()) {
                fortSoundPlayer.stop();
            }
            fortSoundPlayer.release();
        } catch (Exception ex) {
        }

        fortSoundPlayer = new MediaPlayer();
        fortSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        try {
            // MediaPlayer.create returns an already prepared player, so start can follow without
            // prepare. It replaces the player created just above, which is released first.
            fortSoundPlayer.release();
            fortSoundPlayer = MediaPlayer.create(this, soundRes);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Plays the sound once. start sits outside the try, so any exception it throws reaches
        // EventBus.
        fortSoundPlayer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this activity with the default EventBus. It is paired with unregister in onStop, so
        // events arrive only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    /**
     * Stops both players before unregistering. They are only released in onDestroy, so the same
     * instances can be prepared and started again after the activity returns to the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        birdSoundPlayer.stop();
        fortSoundPlayer.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * stop, unlike pause, sends a player back to a state that needs prepare before start works
     * again. A bird sound stopped here therefore can't resume with a click alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        birdSoundPlayer.stop();
        fortSoundPlayer.stop();
    }

    /**
     * Releases whichever instances the two fields hold at this point. Players replaced earlier
     * were already released when they were swapped out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        birdSoundPlayer.release();
        fortSoundPlayer.release();
    }
}
