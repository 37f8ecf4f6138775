/*
 * Shows the backgrounds of one category in a grid and loads them page by page from the API as the
 * user scrolls. onCreateView takes the category from the arguments, uses it as the activity title
 * and wires the adapter and a GridScrollListener whose loadMore calls loadPage, then asks for page
 * 1. Each loadPage marks the adapter as loading, fetches on the io scheduler and appends the
 * results on the main thread. onDestroyView disposes the latest request.
 */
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CategoryDetailsFragment extends BaseFragment {
    public CategoryAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds only the most recent request, since each loadPage call replaces it.
     */
    public Disposable loadDisposable;
    public String category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_category_detail,container, false);
        recyclerView=view.findViewById(R.id.recycler_view);
        category=(String) getArguments().get("category");
        getCallScreenActivity().setTitle(category);
        adapter=new CategoryAdapter(getCallScreenActivity());
        GridLayoutManager layoutManager=new GridLayoutManager(getContext(), adapter.config.spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        GridScrollListener scrollListener = new GridScrollListener(layoutManager) {
            public void loadMore(int page, int totalItemsCount) {
                loadPage(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Pages are numbered from 1 here; loadPage converts to the zero-based index the API takes.
        loadPage(1);
        return view;
    }

    public final void loadPage(int page) {
        Log.e("CategoryFragment", "PAGE: " + page);
        // Skipped entirely when AppHelper reports no usable context, so a late scroll callback
        // after detach makes no request.
        if (!AppHelper.isContextUnavailable(getContext())) {
            adapter.loading = true;
            // shownCount is refreshed from countItems whenever items or the loading flag change,
            // before the adapter is notified.
            adapter.shownCount = adapter.countItems();
            // notifies the adapter's observers
            adapter.notifyDataSetChanged();
            // page - 1 maps the first page to index 0; for example, loadPage(3) requests index 2
            // for this category. The call runs on the io scheduler and both callbacks run on the
            // main thread.
            loadDisposable = AppHelper.getApi(getContext()).getBgs(page-1,category).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object value) throws Exception {
                    // Results are appended, so earlier pages stay in the grid.
                    adapter.items.addAll((List) value);
                    adapter.shownCount = adapter.countItems();
                    adapter.notifyDataSetChanged();
                    adapter.stopLoading();
                }
            }, new Consumer() {
                @Override
                public void accept(Object value) throws Exception {
                    // A failure only clears the loading state; the page is not requested again
                    // here.
                    adapter.stopLoading();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the callbacks from reaching the adapter after the view is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

}
