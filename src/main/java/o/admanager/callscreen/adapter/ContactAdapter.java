/*
 * Lists contacts in ccs_item_contact rows; setItems swaps in a new list and shows all of it,
 * leaving the loading flag as it was.
 */
package o.admanager.callscreen.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvator.newlivewallpaperapp.R;

import java.util.ArrayList;

import o.admanager.callscreen.contact.ContactInfo;

/** Name and number of each contact; a contact that could not be read is an empty row. */
public class ContactAdapter extends LoadingAdapter<ContactInfo> {
    public ContactAdapter(Activity activity) {
        super(R.layout.ccs_item_contact);
    }

    public void setItems(ArrayList<ContactInfo> contacts) {
        // The given list is kept by reference, so later changes to it appear after the next
        // notify.
        items = contacts;
        shownCount = countItems();
        notifyDataSetChanged();
    }

    /**
     * A null entry binds null text, which each TextView shows as empty, giving a blank row.
     */
    @Override
    void bind(View row, ContactInfo contact, int position) {
        ((TextView) row.findViewById(R.id.contact_name)).setText(contact != null ? contact.name : null);
        ((TextView) row.findViewById(R.id.contact_number)).setText(contact != null ? contact.number : null);
    }
}
