/*
 * Shows one call-screen background together with the caller name, number and portrait passed in
 * its arguments. From here the user can apply it to all calls, withdraw it, or apply it to chosen
 * contacts. onCreateView reads the arguments built by createArguments, loads both images through
 * Glide and calls updateButtons, which takes every button state from BgPrefs. A click on set, or a
 * picked contact, goes to setAsCallBackground; once the app is the default dialer, that method
 * downloads the image if needed and hands it to saveSelectedBackground. saveSelectedBackground
 * stores the file and the choice in preferences, then hides the loading view and refreshes the
 * buttons on the main thread.
 */
package com.bridetor.colorcallscreen.fragment;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;
import com.bridetor.colorcallscreen.service.PhoneStateService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evvator.newlivewallpaperapp.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import o.admanager.callscreen.AppHelper;
import o.admanager.callscreen.contact.ContactInfo;
import o.admanager.callscreen.model.BgItem;
import o.admanager.callscreen.util.BgPrefs;
import o.admanager.callscreen.util.ImageRequestListener;
import o.admanager.callscreen.util.ImageTarget;

public class BgDetailsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Callback handed to the activity's pickContact; both uses in onClick forward the picked
     * contact to setAsCallBackground.
     */
    public interface ContactSelectedListener {
        void onContactSelected(ContactInfo contact);
    }
    /**
     * The keys written here are the ones onCreateView reads back, so a renamed key must change in
     * both places. With fileSaved true, setAsCallBackground skips the download and
     * saveSelectedBackground skips the file copy, going straight to the preference write.
     */
    public static Bundle createArguments(String name,Uri uri,BgItem bg,String number,boolean fileSaved){
        Bundle bundle=new Bundle();
        bundle.putString("name",name);
        bundle.putString("number",number);
        bundle.putParcelable("uri",uri);
        bundle.putSerializable("bg",bg);
        bundle.putBoolean("file_saved",fileSaved);
        return bundle;
    }

    public ImageView portraitView;
    public ImageView backgroundImage;
    public ImageView selectedImage;

    public View backView;
    public Button setAsCallButton;
    public Button listContactsButton;
    public Button addContactButton;
    public TextView displayNameText;
    public TextView numberText;
    public View loadingView;
    /**
     * Background shown and acted on; set from the "bg" argument in onCreateView and checked
     * against BgPrefs in updateButtons.
     */
    public BgItem bg;
    /**
     * Read from the "file_saved" argument and false when the key is absent, in which case the
     * image is downloaded before it is saved.
     */
    public boolean fileSaved;


    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden while this screen is in front and shown again in onStop, so the
        // two callbacks must stay paired.
        getCallScreenActivity().getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        getCallScreenActivity().getSupportActionBar().show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflator.inflate(R.layout.ccs_fragment_bg_details,container, false);
        backView=view.findViewById(R.id.back);
        setAsCallButton=view.findViewById(R.id.set_as_call);
        listContactsButton=view.findViewById(R.id.list_contacts);
        addContactButton=view.findViewById(R.id.add_contact);
        displayNameText=view.findViewById(R.id.text_display_name);
        numberText=view.findViewById(R.id.text_number);
        portraitView=view.findViewById(R.id.iv_portrait);
        backgroundImage=view.findViewById(R.id.image);
        selectedImage=view.findViewById(R.id.selected);
        loadingView=view.findViewById(R.id.loading);
        backView.setOnClickListener(this);
        setAsCallButton.setOnClickListener(this);
        listContactsButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        Bundle args=getArguments();
        bg=(BgItem)args.getSerializable("bg");
        fileSaved=args.getBoolean("file_saved",false);
        // updateButtons reads bg, so it can only run after bg is taken from the arguments.
        updateButtons();
        displayNameText.setText(args.getString("name"));
        numberText.setText(args.getString("number"));
        Uri uri = args.getParcelable("uri");
        // Loaded without a listener, so loadingView tracks only the background image below.
        Glide.with(getContext()).asDrawable().load(uri).into(portraitView);
        // The spinner stays up until the background request below either succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> request = Glide.with(requireContext()).load(bg.url);
        request.listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean first) {
                // The view is touched only while AppHelper reports the fragment's context usable,
                // because the load can finish after the fragment is detached.
                if (!AppHelper.isContextUnavailable(BgDetailsFragment.this.getContext())) {
                    loadingView.setVisibility(View.GONE);
                }
                // Returning false lets Glide go on and put the drawable into backgroundImage
                // itself.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean first) {
                if (AppHelper.isContextUnavailable(BgDetailsFragment.this.getContext())) {
                    return false;
                }
                loadingView.setVisibility(View.GONE);
                // False again leaves Glide's own failure handling of the target in place.
                return false;
            }
        });
        request.into(backgroundImage);
        return view;
    }

    @Override
    public void onClick(View view) {
        // All four buttons share this listener and are told apart by view id.
        int id=view.getId();
        if(id==R.id.back){
            getCallScreenActivity().onBackPressed();
        }else if(id==R.id.set_as_call){
            // The set button toggles. If bg is not selected, it is applied to all calls through a
            // null contact; otherwise the SELECTED_BG key is removed and the buttons are redrawn.
            if(!BgPrefs.getInstance(getContext()).isSelected(bg)){
                setAsCallBackground(null);
            }else {
                BgPrefs.getInstance(getCallScreenActivity()).preferences.edit().remove("SELECTED_BG").apply();
                updateButtons();
            }
        }else if(id==R.id.list_contacts){
            // When BgPrefs reports that some contact already uses bg, this button opens the list
            // of those contacts; otherwise it picks a first contact to assign.
            if(BgPrefs.getInstance(getContext()).isUsedByContact(null,bg)){
                ContactListFragment fragment=new ContactListFragment();
                Bundle args=new Bundle();
                args.putSerializable("bg",bg);
                fragment.setArguments(args);
                FragmentManager fragmentManager=getParentFragmentManager();
                fragment.show(fragmentManager,"dialog");
                // Commits the show transaction now rather than later on the main thread.
                fragmentManager.executePendingTransactions();
                // refresh the buttons once the contact list dialog is gone
                FragmentManager.FragmentLifecycleCallbacks callback = new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                        if (fragment instanceof ContactListFragment) {
                            BgDetailsFragment.this.updateButtons();
                        }
                        // The callback unregisters itself after the first fragment destruction it
                        // sees, whether or not that fragment was the contact list.
                        manager.unregisterFragmentLifecycleCallbacks(this);
                    }
                };
                // false limits the callback to this manager's own fragments, not their children.
                fragmentManager.registerFragmentLifecycleCallbacks(callback, false);
            }else{
                getCallScreenActivity().pickContact(new ContactSelectedListener() {
                    @Override
                    public void onContactSelected(ContactInfo contact) {
                        setAsCallBackground(contact);
                    }
                });
            }
        }else if(id==R.id.add_contact){
            // Unlike the list button, this one always opens the picker; updateButtons shows it
            // only when some contact already uses bg.
            getCallScreenActivity().pickContact(new ContactSelectedListener() {
                @Override
                public void onContactSelected(ContactInfo contact) {
                    setAsCallBackground(contact);
                }
            });
        }
    }
    /**
     * A null contact sets the background for all calls, and a non-null contact sets it only for
     * that contact. The work is wrapped in a Runnable so it can be kept in pendingAction
     * while the user is asked to make this app the default dialer, under request code 123.
     */
    public final void setAsCallBackground(final ContactInfo contact) {
        // Hidden again by saveSelectedBackground, by the download failure path, or by the
        // missing-role path below.
        loadingView.setVisibility(View.VISIBLE);
        ColorCallScreenActivity activity = getCallScreenActivity();
        Runnable action = new Runnable() {
            public void run() {
                // The action may run later from the activity's pendingAction, so it first checks
                // that the activity is still alive.
                if (AppHelper.isActivityFinished(getCallScreenActivity())) {
                    return;
                }
                if (!fileSaved) {
                    // Captured once, so the failure path checks and uses the same activity the
                    // download started from.
                    ColorCallScreenActivity currentActivity = getCallScreenActivity();
                    // download the original image, then store it as the selected background
                    Glide.with(currentActivity).downloadOnly().load(bg.url).listener(new ImageRequestListener(new ImageTarget() {
                        public void onResourceReady(File file) {
                            saveSelectedBackground(BgDetailsFragment.this, file, bg, contact);
                        }

                        public void onLoadFailed(Exception exception) {
                            Log.e("CallBgDetailsFragment", "ERROR: " + exception.getMessage());
                            // nothing is saved: end the loading and tell the user
                            currentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (AppHelper.isActivityFinished(currentActivity)) {
                                        return;
                                    }
                                    loadingView.setVisibility(View.GONE);
                                    Toast.makeText(currentActivity, "ERROR", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })).submit();
                } else {
                    // With fileSaved set there is nothing to download; saveSelectedBackground gets
                    // a null file and skips the copy.
                    saveSelectedBackground(BgDetailsFragment.this, null, bg, contact);
                }
            }
        };
        // the action runs only once this app is the default dialer
        int sdkInt = Build.VERSION.SDK_INT;
        // From Q the dialer role is requested through RoleManager, and from M to P through the
        // older change-default-dialer intent. Below M, where these dialer APIs are absent, the
        // phone-state service is started and the action runs at once.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            if (!activity.getPackageName().equals(((TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage())) {
                RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
                if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                    activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
                            .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                            activity.getPackageName()), 123);
                    // Kept in the activity and not run here; the method returns with the loading
                    // view still visible.
                    activity.pendingAction = action;
                    return;
                }
                // The role is not available on this device, so the action is dropped and never
                // runs, and the loading ends.
                loadingView.setVisibility(View.GONE);
                Toast.makeText(activity, "ERROR", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
            if (!activity.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                // Stored before the intent is launched; in either case this method returns without
                // running the action.
                activity.pendingAction = action;
                Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
                try {
                    activity.startActivityForResult(intent, 123);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            activity.startService(new Intent(activity, PhoneStateService.class));
        }
        // Reached when the app already is the default dialer on M and up, or on any version below
        // M.
        action.run();
    }

    /**
     * Static, with the fragment passed in: it reads fragment.fileSaved and uses the fragment's
     * context and views. When cachedFile is non-null and fileSaved is false, the file is first
     * copied to the location AppHelper.getBgFile gives, and then the choice is written to
     * preferences.
     */
    public static void saveSelectedBackground(final BgDetailsFragment fragment, File cachedFile, BgItem bg, ContactInfo contact){
        // A null file is only logged here; the preference is still written below, as when
        // fileSaved is set.
        if (cachedFile == null) {
            Log.e("CategoryFragment", "no file for bg: " + bg.toString());
        }
        if (cachedFile != null && !fragment.fileSaved) {
            File file = AppHelper.getBgFile(fragment.getContext(),bg);
            try {
                // Parent folders and the target are created first; FileOutputStream also truncates
                // an existing file, so a repeat save overwrites the old copy.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileChannel src = null;
                FileChannel dst = null;
                try {
                    src = new FileInputStream(cachedFile).getChannel();
                    dst = new FileOutputStream(file).getChannel();
                    // Copies the whole cache file, src.size() bytes, into the target starting at
                    // position 0.
                    dst.transferFrom(src, 0, src.size());
                } catch (Throwable th) {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                    throw th;
                }
                src.close();
                dst.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BgPrefs prefs = BgPrefs.getInstance(fragment.getContext());
        if (contact == null) {
            // Only the last path segment of the url is stored, overwriting any earlier all-calls
            // choice; for example, a url ending in /bg/wave.jpg saves "wave.jpg".
            String lastPathSegment = Uri.parse(bg.url).getLastPathSegment();
            prefs.preferences.edit().putString("SELECTED_BG", lastPathSegment).apply();
        } else {
            // contact id -> file name of the background chosen for that contact
            Gson gson = new Gson();
            HashMap map = new HashMap<>();
            String json = prefs.preferences.getString("SELECTED_BG_USER", null);
            if (json != null) {
                // An existing JSON such as {"12":"sea.jpg"} becomes a map of contact id to file
                // name.
                map = gson.fromJson(json, HashMap.class);
            }
            String lastPathSegment = Uri.parse(bg.url).getLastPathSegment();
            // put replaces any earlier entry for the same contact, so each contact keeps one
            // background; saving wave.jpg for contact 12 turns the map above into
            // {"12":"wave.jpg"}. ContactListFragment reads these values back.
            map.put(contact.id, lastPathSegment);
            prefs.preferences.edit().putString("SELECTED_BG_USER", gson.toJson(map)).apply();
        }
        // The view updates are posted to the main thread because this method is also called from
        // the download callback.
        fragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked again because the posted work may run after the activity has finished.
                if (AppHelper.isActivityFinished(fragment.getCallScreenActivity())) {
                    return;
                }
                fragment.loadingView.setVisibility(View.GONE);
                fragment.updateButtons();
            }
        });
    }

    /**
     * All button state comes from BgPrefs, so this can be called after any preference change. For
     * example, bg selected for all calls and used by no contact gives the check mark, a dimmed
     * cancel button, the select-contact label and a hidden add button.
     */
    public final void updateButtons() {
        boolean hasBg=BgPrefs.getInstance(getContext()).isSelected(bg);
        boolean hasContacts=BgPrefs.getInstance(getContext()).isUsedByContact(null,bg);
        selectedImage.setVisibility(hasBg?View.VISIBLE:View.GONE);
        setAsCallButton.setText(hasBg?R.string.call_screen_cancel:R.string.call_screen_set);
        setAsCallButton.setAlpha(hasBg? 0.7f:1.0f);
        listContactsButton.setText(hasContacts?R.string.contact_list:R.string.contact_select);
        addContactButton.setVisibility(hasContacts?View.VISIBLE:View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
}
