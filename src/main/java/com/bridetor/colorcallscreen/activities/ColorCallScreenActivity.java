/*
 * Hosts the call-screen navigation graph and turns results from other activities into navigation
 * to the background detail screen. onCreate starts a phone-state service on devices below Android
 * 6.0, and on a fresh launch that carries a background and a position it opens the detail screen
 * directly. onActivityResult handles three request codes: it runs a deferred action, copies a
 * picked image into app storage and opens it, or reads a picked phone contact and hands it to a
 * listener. pickContact stores that listener, asks for contacts permission where needed, and
 * starts the picker either directly or from the permission callback. The options menu toggles a
 * stored flash preference.
 */
package com.bridetor.colorcallscreen.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.bridetor.colorcallscreen.Constants;
import com.bridetor.colorcallscreen.data.SampleData;
import com.bridetor.colorcallscreen.fragment.BgDetailsFragment;
import com.bridetor.colorcallscreen.fragment.CategoryFragment;
import com.bridetor.colorcallscreen.prefs.AppPrefs;
import com.bridetor.colorcallscreen.service.PhoneStateService;
import com.evvator.newlivewallpaperapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

import o.admanager.callscreen.AppHelper;
import o.admanager.callscreen.contact.ContactInfo;
import o.admanager.callscreen.model.BgItem;

public class ColorCallScreenActivity extends AppCompatActivity {

    /**
     * Set in onCreate, and fragments also navigate through it (see the image flow below).
     */
    public NavController navController;
    /**
     * Run once, then cleared, when request 123 returns RESULT_OK. Any other result leaves it set
     * for a later success.
     */
    public Runnable pendingAction;
    /**
     * Null until onCreateOptionsMenu runs. onOptionsItemSelected reads it only after the menu has
     * been inflated.
     */
    public MenuItem flashItem;
    /**
     * Set by pickContact and used when the CATCH_CONTACT result arrives. It is not cleared after
     * use.
     */
    public BgDetailsFragment.ContactSelectedListener contactListener;
    public int counter;
    public static final int defaultValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_call_screen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The layout set just above must contain the nav host, because findNavController throws
        // when that id has no NavController.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        int currentVersion = Build.VERSION.SDK_INT;
        // Only on versions below Android 6.0 does this activity start the service itself.
        if (currentVersion < Build.VERSION_CODES.M) {
            Intent intent = new Intent(this, PhoneStateService.class);
            startService(intent);
        }

        // A recreated activity gets its detail screen back from the saved state.
        if (getIntent() != null && savedInstanceState == null) {
            BgItem bgModel = (BgItem) getIntent().getSerializableExtra("BgModel");
            // A missing position falls back to -1. That fallback, or a missing BgModel, skips the
            // jump to the detail screen.
            int position = getIntent().getIntExtra("position", -1);
            if (position != -1 && bgModel != null) {
                 // The caller's name and portrait are both picked from the same position, each modulo
                 // its own array length. For example, position 7 with 5 names and 3 portraits gives
                 // name index 2 and portrait index 1.
                 Bundle bundle = BgDetailsFragment.createArguments(Constants.CALLER_NAMES[position % Constants.CALLER_NAMES.length],
                                SampleData.getPortraitUri(this, position),
                                bgModel, "+1 (650) 7x8 66 99", false);
                        // Here the last argument is false, while the picked-image flow passes
                        // true.
                        navController.navigate(R.id.bgDetailsFragment,bundle);
                    }


        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up moves back through the navigation graph. On the category screen,
        // onOptionsItemSelected finishes the activity instead.
        return navController.navigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must be RESULT_OK. Clearing pendingAction after it runs keeps a repeated
        // result from running it twice.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }

        if (resultCode == RESULT_OK && requestCode == 997) {
            // The image picker returns a content URI, which is read through the ContentResolver
            // below.
            Uri resultUri = data.getData();
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (navHostFragment != null) {
                // Only the first child fragment is checked. The flow continues only when that
                // fragment is the category screen.
                Fragment categoryFragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                if (categoryFragment instanceof CategoryFragment) {
                    CategoryFragment fragment = (CategoryFragment) categoryFragment;
                    BgItem bgInfo = new BgItem();
                    // A random UUID file name gives each picked image its own file. This BgItem is
                    // passed to AppHelper.getBgFile to get the target file.
                    bgInfo.path = "/" + UUID.randomUUID().toString() + ".png";
                    File outputFile = AppHelper.getBgFile(fragment.getContext(), bgInfo);
                    try {
                        InputStream in = fragment.getCallScreenActivity().getContentResolver().openInputStream(resultUri);
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(outputFile);
                            // Copies the image in 4096-byte chunks until read returns -1 at end of
                            // stream.
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrowing sends control to the outer catch, which returns before
                            // any navigation.
                            throw e;
                        } finally {
                            // The finally block closes the output stream even when a write fails.
                            if (out != null) out.close();
                        }
                        if (in != null) in.close();
                    } catch (Throwable e) {
                        // the image could not be copied, so no detail screen opens for it
                        e.printStackTrace();
                        return;
                    }
                    bgInfo.path = outputFile.getAbsolutePath();
                    bgInfo.url = Uri.fromFile(outputFile).toString();
                    // The value lies in [0, CALLER_NAMES.length), so the modulo leaves it unchanged.
                    // The same index is passed to SampleData.getPortraitUri.
                    int random = new Random().nextInt(Constants.CALLER_NAMES.length);
                    Bundle bundle = BgDetailsFragment.createArguments(Constants.CALLER_NAMES[random % Constants.CALLER_NAMES.length],
                            SampleData.getPortraitUri(fragment.getCallScreenActivity(), random),
                            bgInfo, "+1 (650) 7x8 66 99",true);

                    // Navigates through the activity's own controller, reached via the fragment.
                    fragment.getCallScreenActivity().navController.navigate(R.id.bgDetailsFragment, bundle);
                }
            }
        }

        // This is the contact-pick result started by pickContact or by the permission callback.
        if(resultCode == RESULT_OK && requestCode == CATCH_CONTACT){
            Uri uri = data.getData();
            if(uri == null)
                return;
            // A null projection returns every column of the picked phone row.
            Cursor c =  getContentResolver().query(uri,null,null,null,null);
            if(c == null)
                return;
            // Only the first row is read. An empty cursor skips the listener, and the cursor is
            // still closed below.
            if(c.moveToFirst()){
                // "data1", "display_name", "photo_uri" and "contact_id" are the ContactsContract
                // column names for the phone number, display name, photo URI and contact id.
                String number = c.getString(c.getColumnIndex("data1"));
                String name    = c.getString(c.getColumnIndex("display_name"));
                String avatar    = c.getString(c.getColumnIndex("photo_uri"));
                String id   = c.getString(c.getColumnIndex("contact_id"));
                // A recreated activity has lost the listener; the detail screen that asked takes
                // the contact.
                if (contactListener == null) {
                    Fragment shown = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
                    // The cast expects the primary navigation fragment to be the BgDetailsFragment
                    // that started the pick.
                    contactListener = ((BgDetailsFragment) shown)::setAsCallBackground;
                }
                // The ContactInfo arguments go in this order: id, name, number, avatar.
                contactListener.onContactSelected(new ContactInfo(id,name,number,avatar));

            }
            c.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the contacts-permission request code is handled. Other codes fall through
            // without action.
            switch (requestCode) {
                case PERMISSIONS_REQURST_CODE:
                {
                    // One permission was requested, so only the first result is checked.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "PERMISSION GRANTED");
                        // Builds the same phone-picker intent as pickContact, now that the
                        // permission is held.
                        Intent contactsIntent  = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactsIntent,CATCH_CONTACT);
                    } else {
                        Log.i(TAG, "PERMISSION IS NOT GRANTED");
                    }
                    return;
                }
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ccs_options, menu);
        flashItem = menu.findItem(R.id.nav_flash);
        // The checkmark starts from the stored flash setting.
        flashItem.setChecked(AppPrefs.getInstance(this).isFlashEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_flash) {
            // Flips the checkmark first, then stores the new state under the "FLASH" key.
            flashItem.setChecked(!flashItem.isChecked());
            AppPrefs.getInstance(this).prefs.edit().putBoolean("FLASH", flashItem.isChecked()).apply();
            return true;
        } else {
            NavDestination dest = navController.getCurrentDestination();
            // Up/home on the top category screen closes the activity, since there is nothing to
            // navigate up to.
            if (dest != null && dest.getId() == R.id.categoryFragment && item.getItemId() == android.R.id.home) {
                // handle close button click here
                finish();
                return true;
            }
        }
        // Every other item, including Up on other screens, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 999, 998, 997 and 123 must stay distinct, because onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    final static int CATCH_CONTACT = 999;
    final int PERMISSIONS_REQURST_CODE = 998;
    private final String TAG = "ColorCallScreenActivity";
    public void pickContact(BgDetailsFragment.ContactSelectedListener selectedListener){
        boolean needPermission = false;
        // From Android 6.0 on, READ_CONTACTS is a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission = true;
        }
        // The listener is saved before any request, so whichever path starts the picker later
        // finds it.
        this.contactListener = selectedListener;
        if (needPermission) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The picker then starts only from onRequestPermissionsResult once access is
                // granted. A denial leaves the stored listener unused.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},PERMISSIONS_REQURST_CODE);

            } else {
                Intent contactsIntent  = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactsIntent,CATCH_CONTACT);
            }
        }else{
            Intent contactsIntent  = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactsIntent,CATCH_CONTACT);
        }
    }
}
