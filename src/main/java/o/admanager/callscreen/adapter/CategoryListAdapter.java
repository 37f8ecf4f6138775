/*
 * Shows each category's name in a TextView row. A tap navigates to categoryDetailsFragment with
 * the name under the "category" argument.
 */
package o.admanager.callscreen.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;
import com.evvator.newlivewallpaperapp.R;

import o.admanager.callscreen.model.CategoryItem;

/** The category names; a tap opens the category's backgrounds. */
public class CategoryListAdapter extends LoadingAdapter<CategoryItem> {
    public final ColorCallScreenActivity activity;

    public CategoryListAdapter(ColorCallScreenActivity activity) {
        super(R.layout.ccs_item_category);
        this.activity = activity;
    }

    /**
     * The row view is cast straight to TextView, so the root of ccs_item_category must be one; the
     * click listener captures category, which is why the parameter is final.
     */
    @Override
    void bind(View row, final CategoryItem category, int position) {
        ((TextView) row).setText(category.name);
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("category", category.name);
                activity.navController.navigate(R.id.categoryDetailsFragment, args);
            }
        });
    }
}
