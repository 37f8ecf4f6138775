/*
 * Declares a Retrofit service whose calls return RxJava Observables: one fetches categories, the
 * other fetches backgrounds for a page (_p) and a category, each with fixed query parameters.
 */
package com.bridetor.colorcallscreen.api;

import java.util.List;

import io.reactivex.Observable;

import o.admanager.callscreen.model.BgItem;
import o.admanager.callscreen.model.CategoryItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CallScreenApi {
    @GET("v1/categories?_l=100")
    Observable<List<CategoryItem>> getCategories();

    @GET("v1/bg?_l=100&_s=popularity,desc")
    Observable<List<BgItem>> getBgs(@Query("_p") int page, @Query("category") String categoryName);
}
