/*
 * Shows the list of call-screen categories from the API, plus a button for importing a picture of
 * the user's own. onCreateView sets the title, attaches an empty adapter, marks it loading and
 * starts a single getCategories request. The result of that request replaces the adapter's items
 * on the main thread. The import button opens the system content chooser from the activity, and
 * onDestroyView disposes the request if it is still running.
 */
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CategoryFragment extends BaseFragment {
    public CategoryListAdapter adapter;
    public RecyclerView recyclerView;
    public View importImageButton;
    public Disposable loadDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_category,container, false);
        getCallScreenActivity().setTitle(getString(R.string.colorCallScreen));
        recyclerView=view.findViewById(R.id.recycler_view);
        importImageButton=view.findViewById(R.id.importImage);
        adapter=new CategoryListAdapter(getCallScreenActivity());
        // Starts empty, so no categories are listed until the request below succeeds.
        adapter.items = new ArrayList<>();
        adapter.shownCount = adapter.countItems();
        // notifies the adapter's observers
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Set before the request starts and cleared by stopLoading in both the success and failure
        // callbacks.
        adapter.loading = true;
        adapter.shownCount = adapter.countItems();
        adapter.notifyDataSetChanged();
        // Runs on the io scheduler and delivers both outcomes on the main thread, where the
        // adapter is touched.
        loadDisposable = AppHelper.getApi(getContext()).getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                // The result replaces the item list as a whole instead of being appended.
                adapter.items = (List) value;
                adapter.shownCount = adapter.countItems();
                adapter.notifyDataSetChanged();
                adapter.stopLoading();
            }
        }, new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                adapter.stopLoading();
            }
        });
        importImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker is started only while the activity is alive.
                if (!AppHelper.isActivityFinished(getActivity())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // Started from the activity rather than the fragment, so the picked image
                    // comes back to the activity's onActivityResult under request code 997.
                    getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.picture_select)), 997);
                }
            }
        });
        return  view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the categories request if it has not finished, so its callbacks do not reach the
        // adapter of a destroyed view.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the whole activity; any other item is reported as not handled.
        if (item.getItemId()==android.R.id.home) {
            getCallScreenActivity().finish();
            return true;
        }
        return false;
    }
}
