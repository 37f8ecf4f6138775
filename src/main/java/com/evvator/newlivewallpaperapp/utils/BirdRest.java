package com.evvator.newlivewallpaperapp.utils;

import java.util.List;

import app.birds.wallpaper.data.BirdInfo;
import retrofit2.Call;
import retrofit2.http.GET;

/** The birds API. */
public interface BirdRest {
    /** Every bird with the URL of its sound. */
    @GET("v1/birds")
    Call<List<BirdInfo>> getWallScannerPhotos();
}
