/*
 * Receives the answer to the bird list request and, whatever the outcome, starts the activity's
 * PlacemarkLoader once on the UI thread.
 */
package app.birds.wallpaper.ui;

import com.evvator.newlivewallpaperapp.activity.PlacemarksDemoActivity;

import java.util.List;

import app.birds.wallpaper.data.BirdInfo;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the bird list into the activity's birdInfos, then starts loading the places; without an
 * answer the places load all the same, without sounds.
 */
public class WallPhotosCallback implements Callback<List<BirdInfo>> {
    public final PlacemarksDemoActivity activity;

    public WallPhotosCallback(PlacemarksDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<BirdInfo>> call, Response<List<BirdInfo>> response) {
        // An error status or a null body leaves birdInfos as it was, and the loader still runs.
        if (response.isSuccessful() && response.body() != null) {
            activity.birdInfos.addAll(response.body());
        }
        startLoader();
    }

    @Override
    public void onFailure(Call<List<BirdInfo>> call, Throwable t) {
        startLoader();
    }

    /**
     * runOnUiThread starts the loader on the UI thread whichever thread delivered the callback;
     * PlacemarkLoader is an inner class, so it is created from the activity instance.
     */
    private void startLoader() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.new PlacemarkLoader().execute();
            }
        });
    }
}
