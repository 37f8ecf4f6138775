package com.bridetor.colorcallscreen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvator.newlivewallpaperapp.R;

import java.util.ArrayList;
import java.util.List;

import o.admanager.callscreen.AppHelper;
import o.admanager.callscreen.adapter.CategoryListAdapter;
import o.admanager.callscreen.model.CategoryItem;
import q.a.a0.f;

/**
 * List of background categories, plus a button for importing an image of the user's own.
 */
public class CategoryFragment extends BaseFragment {
    public CategoryListAdapter adapter;
    public RecyclerView recyclerView;
    public View importImageButton;
    public q.a.y.b loadDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_category,container, false);
        getCallScreenActivity().setTitle(x(R.string.colorCallScreen));
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        importImageButton=view.findViewById(R.id.importImage);
        adapter=new CategoryListAdapter(getCallScreenActivity());
        // An empty list is set first so the adapter has a list before the request returns.
        ArrayList<CategoryItem> categories=new ArrayList<>();
        adapter.items = categories;
        adapter.shownCount = adapter.countItems();
        // notifies the adapter's observers
        adapter.a_4.b();
        LinearLayoutManager layoutManager=new LinearLayoutManager(i());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.loading = true;
        adapter.shownCount = adapter.countItems();
        adapter.a_4.b();
        loadDisposable = AppHelper.getApi(i()).getCategories().subscribeOn(q.a.e0.a.c).observeOn(q.a.x.a.a.a()).subscribe(new f() {
            @Override
            public void a(Object value) throws Exception {
                // The loaded categories replace the whole list in a single step, unlike the paged
                // details screen, which appends.
                adapter.items = (List) value;
                adapter.shownCount = adapter.countItems();
                adapter.a_4.b();
                adapter.stopLoading();
            }
        }, new f() {
            @Override
            public void a(Object value) throws Exception {
                adapter.stopLoading();
            }
        });
        importImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored once the activity is finished.
                if (!AppHelper.isActivityFinished(f())) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("image/*");
                    // Request code 997 identifies the picked image when the result comes back.
                    f().startActivityForResult(Intent.createChooser(intent, x(R.string.picture_select)), 997);
                }
            }
        });
        return  view;
    }

    @Override
    public void K(Bundle savedInstanceState) {
        super.K(savedInstanceState);
        w0(false);
    }
    @Override
    public void P() {
        super.P();
        // Disposing cancels a pending request so its callbacks no longer touch the adapter.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
    @Override
    public boolean X(MenuItem item) {
        // The home button closes the whole activity. Any other item returns false so it can be
        // handled elsewhere.
        if (item.getItemId()==android.R.id.home) {
            getCallScreenActivity().finish();
            return true;
        }
        return false;
    }
}
