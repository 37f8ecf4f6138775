/*
 * Binds each background cell by loading bg.url into it with Glide. A tap navigates to
 * bgDetailsFragment with a sample caller name, portrait and number chosen from the cell's
 * position.
 */
package o.admanager.callscreen.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bridetor.colorcallscreen.Constants;
import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;
import com.bridetor.colorcallscreen.data.SampleData;
import com.bridetor.colorcallscreen.fragment.BgDetailsFragment;
import com.bumptech.glide.Glide;
import com.evvator.newlivewallpaperapp.R;

import o.admanager.callscreen.model.BgItem;

/** The grid of a category's backgrounds; a tap previews one with a sample caller. */
public class CategoryAdapter extends LoadingAdapter<BgItem> {
    public static class Config {
        public int spanCount = 3;
    }

    public final ColorCallScreenActivity activity;
    public final Config config = new Config();

    public CategoryAdapter(ColorCallScreenActivity activity) {
        super(R.layout.ccs_item_bg);
        this.activity = activity;
    }

    @Override
    void bind(View cell, final BgItem bg, final int position) {
        // The cell view itself is cast to ImageView, so the root of ccs_item_bg must be one.
        Glide.with(activity).load(bg.url).into((ImageView) cell);
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Names repeat every five positions and portraits every three, so position 7 gets
                // CALLER_NAMES[2] and PORTRAITS[1].
                activity.navController.navigate(R.id.bgDetailsFragment, BgDetailsFragment.createArguments(
                        Constants.CALLER_NAMES[position % Constants.CALLER_NAMES.length],
                        SampleData.getPortraitUri(activity, position), bg, "+1 (650) 7x8 66 99", false));
            }
        });
    }
}
