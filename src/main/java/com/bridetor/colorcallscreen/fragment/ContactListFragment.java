/*
 * Dialog that lists the contacts to whom the given background has been assigned. onCreateView
 * reads the JSON map of contact id to file name from BgPrefs and keeps the ids whose file name
 * equals the last path segment of bg's url. It then looks up each of those ids' phone rows in the
 * contacts provider. The results go to a ContactAdapter, and the done button dismisses the dialog,
 * whose destruction BgDetailsFragment watches in order to refresh its buttons.
 */
package com.bridetor.colorcallscreen.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvator.newlivewallpaperapp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import o.admanager.callscreen.adapter.ContactAdapter;
import o.admanager.callscreen.contact.ContactInfo;
import o.admanager.callscreen.model.BgItem;
import o.admanager.callscreen.util.BgPrefs;

public class ContactListFragment extends DialogFragment {

    public ArrayList<ContactInfo> contacts;

    public ContactAdapter adapter;
    public RecyclerView recyclerView;
    public View doneButton;

    /**
     * A public no-argument constructor lets the fragment manager recreate the dialog; its only
     * input is the "bg" argument.
     */
    public  ContactListFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_contact_list,container, false);
        recyclerView=view.findViewById(R.id.recycler_view);
        doneButton=view.findViewById(R.id.button);
        BgItem bg=(BgItem)getArguments().getSerializable("bg");
        BgPrefs prefs=BgPrefs.getInstance(getContext());
        ArrayList<String> list=new ArrayList<>();
        // With no stored JSON the id list stays empty and the dialog shows no contacts.
        String jsonStr=prefs.preferences.getString("SELECTED_BG_USER", null);
        if(jsonStr!=null){
            HashMap<String,String> map=new Gson().fromJson(jsonStr,HashMap.class);
            // This is the same file-name form saveSelectedBackground writes; for example, a url
            // ending in /bg/wave.jpg matches the value "wave.jpg".
            String file=Uri.parse(bg.url).getLastPathSegment();
            // Every contact whose value equals that name is collected, in the map's iteration
            // order; for example, {"12":"wave.jpg","40":"sea.jpg","7":"wave.jpg"} gives ids 12 and
            // 7.
            for (Map.Entry entry: map.entrySet()) {
                if (((String) entry.getValue()).equals(file)) {
                    list.add((String)entry.getKey());
                }
            }
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        contacts = new ArrayList<>();
        // look up the phone entry of every contact that uses this background
        for (String contactId : list) {
            Context context = getContext();
            Cursor cursor = null;
            ContactInfo contact = null;
            try {
                // Queries the Phone rows of one contact id; data1 is the phone number column of
                // those rows.
                cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{"_id", "contact_id", "display_name", "photo_uri", "data1"},
                        "contact_id = ?", new String[]{contactId}, null);
                // Only the first row is read, so a contact with several numbers shows the first
                // one the provider returns.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    String number = cursor.getString(cursor.getColumnIndex("data1"));
                    String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                    Log.d("ContactListFragment", "id: " + id + " name:" + displayName);
                    contact = new ContactInfo(id, displayName, number, photoUri);
                }
            } catch (Throwable e) {
                // A failed lookup is printed and leaves contact null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The entry is added even when it is null, so contacts has one slot per matching id.
            contacts.add(contact);
        }
        adapter=new ContactAdapter(getActivity());
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(contacts);
        return view;
    }


}
