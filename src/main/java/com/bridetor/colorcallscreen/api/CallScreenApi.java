package com.bridetor.colorcallscreen.api;

import java.util.List;

import com.bridetor.colorcallscreen.model.BgModel;
import com.bridetor.colorcallscreen.model.CategoryModel;

import q.a.l_2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CallScreenApi {
    @GET("v1/categories?_l=100")
    l_2<List<CategoryModel>> getCategories();

    /**
     * Returns pages of up to 100 backgrounds, most popular first. _p selects the page, and
     * category filters by name.
     */
    @GET("v1/bg?_l=100&_s=popularity,desc")
    l_2<List<BgModel>> getBgs(@Query("_p") int page, @Query("category") String categoryName);
}
