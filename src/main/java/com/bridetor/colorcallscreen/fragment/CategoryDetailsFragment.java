package com.bridetor.colorcallscreen.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvator.newlivewallpaperapp.R;

import java.util.List;

import o.admanager.callscreen.AppHelper;
import o.admanager.callscreen.adapter.CategoryAdapter;
import o.admanager.callscreen.util.GridScrollListener;
import q.a.a0.f;

/**
 * Grid of the backgrounds in one category, loaded page by page as the user scrolls.
 */
public class CategoryDetailsFragment extends BaseFragment {
    public CategoryAdapter adapter;
    public RecyclerView recyclerView;
    public q.a.y.b loadDisposable;
    public String category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_category_detail,container, false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        category=(String) j.get("category");
        getCallScreenActivity().setTitle(category);
        adapter=new CategoryAdapter(getCallScreenActivity());
        GridLayoutManager layoutManager=new GridLayoutManager(i(), adapter.config.spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        GridScrollListener scrollListener = new GridScrollListener(layoutManager) {
            public void loadMore(int page, int totalItemsCount) {
                loadPage(page);
            }
        };
        recyclerView.h(scrollListener);
        // Pages here start at 1 and the API is given page-1, so the first call requests index 0.
        loadPage(1);
        return view;
    }

    public final void loadPage(int page) {
        Log.e("CategoryFragment", "PAGE: " + page);
        // Nothing is loaded once the context is no longer usable.
        if (!AppHelper.isContextUnavailable(i())) {
            adapter.loading = true;
            adapter.shownCount = adapter.countItems();
            // notifies the adapter's observers
            adapter.a_4.b();
            loadDisposable = AppHelper.getApi(i()).getBgs(page-1,category).subscribeOn(q.a.e0.a.c).observeOn(q.a.x.a.a.a()).subscribe(new f() {
                @Override
                public void a(Object value) throws Exception {
                    List list=(List) value;
                    List copy=adapter.items;
                    // Each page is appended to the items already shown, so earlier pages stay in
                    // place.
                    copy.addAll(list);
                    adapter.items = copy;
                    adapter.shownCount = adapter.countItems();
                    adapter.a_4.b();
                    adapter.stopLoading();
                }
            }, new f() {
                @Override
                public void a(Object value) throws Exception {
                    // On error only the loading state ends; the items already loaded are kept.
                    adapter.stopLoading();
                }
            });
        }
    }

    @Override
    public void P() {
        super.P();
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    public void K(Bundle savedInstanceState) {
        super.K(savedInstanceState);
        w0(false);
    }

}
