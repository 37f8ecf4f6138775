/*
 * Robolectric tests of the call-screen screens against the stub server from WithStubServer, using
 * waitFor for asynchronous work. Helpers start the activity, find the current navigation fragment
 * and open a category or a background, and most tests chain them from the category list to a
 * preview. Tests that stop the server restart it in a finally block on the same port, because
 * later tests need it. The last two tests check BgPrefs matching and GridScrollListener paging
 * without an activity.
 */
package com.bridetor.colorcallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;
import com.bridetor.colorcallscreen.fragment.BgDetailsFragment;
import com.bridetor.colorcallscreen.fragment.CategoryDetailsFragment;
import com.bridetor.colorcallscreen.fragment.ContactListFragment;
import com.bridetor.colorcallscreen.prefs.AppPrefs;
import com.evvator.newlivewallpaperapp.R;
import com.evvator.newlivewallpaperapp.WithStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import o.admanager.callscreen.AppHelper;
import o.admanager.callscreen.model.BgItem;
import o.admanager.callscreen.util.BgPrefs;
import o.admanager.callscreen.util.GridScrollListener;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest extends WithStubServer {
    /**
     * Waits for four category rows and for the fourth row to have a holder, so the list is laid
     * out before anything is clicked.
     */
    static ColorCallScreenActivity start() throws InterruptedException {
        ColorCallScreenActivity activity = Robolectric.buildActivity(ColorCallScreenActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        return activity;
    }

    /**
     * The primary navigation fragment of the nav host's child manager is the destination on
     * screen.
     */
    static Fragment current(ColorCallScreenActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static RecyclerView openCategory(ColorCallScreenActivity activity, int position) throws InterruptedException {
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        // Clicking the row's view runs its listener, which navigates to that category's details.
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Both the fragment and its view must exist before the grid can be looked up in it.
        waitFor(() -> current(activity) instanceof CategoryDetailsFragment && current(activity).getView() != null);
        RecyclerView grid = current(activity).getView().findViewById(R.id.recycler_view);
        // More than one item means at least one background besides a possible loading row.
        waitFor(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(0) != null);
        return grid;
    }

    static BgDetailsFragment openBackground(ColorCallScreenActivity activity) throws InterruptedException {
        // Always opens the first background of the first category.
        openCategory(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> current(activity) instanceof BgDetailsFragment && current(activity).getView() != null);
        BgDetailsFragment details = (BgDetailsFragment) current(activity);
        // Waits until the preview's loading view is hidden, so buttons are pressed only after its
        // start-up work.
        waitFor(() -> details.loadingView.getVisibility() == View.GONE);
        return details;
    }

    static void holdDialerRole(Activity activity) {
        // Makes this app the default dialer in the shadow TelecomManager, so flows that need the
        // dialer role go on without asking for it.
        shadowOf(activity.getSystemService(android.telecom.TelecomManager.class)).setDefaultDialerPackage(activity.getPackageName());
    }

    @Test
    public void categoriesLoadFromApi() throws Exception {
        ColorCallScreenActivity activity = start();
        assertEquals("Color Call Screen", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Nature", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void categoriesErrorEndsOnlyLoading() throws Exception {
        // With the server down the request fails. The list must end with no rows at all, which
        // means the loading row is removed, and the title stays unchanged.
        server.stop(0);
        try {
            ColorCallScreenActivity activity = Robolectric.buildActivity(ColorCallScreenActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals("Color Call Screen", activity.getTitle().toString());
        } finally {
            // Restarting in finally means a failed assertion does not leave later tests without a
            // server.
            server = StubServer.start(8089);
        }
    }

    @Test
    public void categoryShowsBackgroundsPageByPage() throws Exception {
        ColorCallScreenActivity activity = start();
        // Category index 2 is Abstract in the stub data, and its name replaces the app title.
        RecyclerView grid = openCategory(activity, 2);
        assertEquals("Abstract", activity.getTitle().toString());
        CategoryDetailsFragment fragment = (CategoryDetailsFragment) current(activity);
        // The first page holds 100 backgrounds, and loading must be off before the grid is
        // scrolled.
        waitFor(() -> fragment.adapter.countItems() == 100 && !fragment.adapter.loading);
        assertEquals("http://localhost:8089/images/shape-062.png", fragment.adapter.items.get(0).url);
        // A far downward scroll brings the end into view, so GridScrollListener asks for page 2.
        grid.scrollBy(0, 1000000);
        // The second page adds 30 more after the first: index 0 is unchanged and index 100 is the
        // first item of the new page.
        waitFor(() -> fragment.adapter.countItems() == 130 && !fragment.adapter.loading);
        assertEquals("http://localhost:8089/images/shape-062.png", fragment.adapter.items.get(0).url);
        assertEquals("http://localhost:8089/images/shape-115.png", fragment.adapter.items.get(100).url);
    }

    @Test
    public void backgroundPreviewShowsSampleCaller() throws Exception {
        ColorCallScreenActivity activity = start();
        BgDetailsFragment details = openBackground(activity);
        // Position 0 picks CALLER_NAMES[0], since 0 % 5 is 0.
        assertEquals(Constants.CALLER_NAMES[0], details.displayNameText.getText().toString());
        assertEquals("+1 (650) 7x8 66 99", details.numberText.getText().toString());
        // The preview hides the action bar, and going back to the grid shows it again.
        assertFalse(activity.getSupportActionBar().isShowing());
        details.backView.performClick();
        waitFor(() -> current(activity) instanceof CategoryDetailsFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void setForAllCallsAfterDialerRoleThenCancel() throws Exception {
        ColorCallScreenActivity activity = start();
        BgDetailsFragment details = openBackground(activity);
        // Making the dialer role available lets the button start the role request instead of
        // failing.
        shadowOf(activity.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_DIALER);
        details.setAsCallButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        // Returning RESULT_OK to the role request lets the pending choice go on: the image is
        // downloaded, saved, and then stored as the background for all calls.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> details.loadingView.getVisibility() == View.GONE && details.selectedImage.getVisibility() == View.VISIBLE);
        // Only the background's file name is stored, not its url.
        assertEquals("canyon.png", BgPrefs.getInstance(activity).preferences.getString("SELECTED_BG", null));
        assertTrue(AppHelper.getBgFile(activity, details.bg).length() > 0);
        // Once the background is selected, the button turns into Cancel at 0.7 alpha; a second
        // press clears SELECTED_BG and restores the button's text.
        assertEquals("Cancel", details.setAsCallButton.getText().toString());
        assertEquals(0.7f, details.setAsCallButton.getAlpha(), 0.001);
        details.setAsCallButton.performClick();
        assertNull(BgPrefs.getInstance(activity).preferences.getString("SELECTED_BG", null));
        assertEquals("Set for all calls", details.setAsCallButton.getText().toString());
    }

    @Test
    public void unavailableDialerRoleShowsError() throws Exception {
        ColorCallScreenActivity activity = start();
        BgDetailsFragment details = openBackground(activity);
        // Here the role is neither available nor held, so the press ends in an error toast and
        // leaves no pending action on the activity.
        details.setAsCallButton.performClick();
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pendingAction);
    }

    @Test
    public void failedDownloadEndsLoadingAndSavesNothing() throws Exception {
        server.stop(0);  // and no other test loads this image, so Glide has no copy
        try {
            // The activity starts straight on the preview of a background that was never
            // downloaded.
            ColorCallScreenActivity activity = Robolectric.buildActivity(ColorCallScreenActivity.class, startIntent("unloaded.png")).setup().get();
            waitFor(() -> current(activity) instanceof BgDetailsFragment && current(activity).getView() != null);
            BgDetailsFragment details = (BgDetailsFragment) current(activity);
            // The dialer role is held, so the press goes straight to the download, which fails.
            holdDialerRole(activity);
            details.setAsCallButton.performClick();
            waitFor(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the loading view is hidden again and no selection is stored.
            assertEquals(View.GONE, details.loadingView.getVisibility());
            assertNull(BgPrefs.getInstance(activity).preferences.getString("SELECTED_BG", null));
        } finally {
            server = StubServer.start(8089);
        }
    }

    /** Stands in for the phone's contacts: one contact with a phone number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query builds a fresh cursor, so repeated queries never share a read position.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "photo_uri", "data1"});
            // With no selection args, or a first arg of 42, the one row is returned; any other id,
            // such as 7, gets an empty cursor.
            if (args == null || args[0].equals("42")) cursor.addRow(new Object[]{1, "42", "Ada Lovelace", null, "+44 20 7946 0000"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void pickContact(ColorCallScreenActivity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The stub provider is registered under the contacts authority before the result is
        // returned, so the app's lookup of the picked row reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The returned data is the Phone content URI with row 1 appended, the row the stub serves.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
    }

    @Test
    public void setForContactAfterPermissionThenListIt() throws Exception {
        ColorCallScreenActivity activity = start();
        BgDetailsFragment details = openBackground(activity);
        holdDialerRole(activity);
        // With no contact chosen yet, the button offers to select one and the add button is
        // hidden.
        assertEquals("Select contact", details.listContactsButton.getText().toString());
        assertEquals(View.GONE, details.addContactButton.getVisibility());
        details.listContactsButton.performClick();
        // The first press asks for READ_CONTACTS with request code 998.
        assertEquals(998, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The shadow grants the permission and the result is then delivered by hand, with 0,
        // PERMISSION_GRANTED, for the one permission.
        activity.onRequestPermissionsResult(998, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        pickContact(activity);
        waitFor(() -> "Contact list".equals(details.listContactsButton.getText().toString()));
        // Choosing contact 42 stores a JSON map from its id to the background's file name.
        assertEquals("{\"42\":\"canyon.png\"}", BgPrefs.getInstance(activity).preferences.getString("SELECTED_BG_USER", null));
        // Once a contact is stored, the button lists contacts and the add button appears.
        assertEquals(View.VISIBLE, details.addContactButton.getVisibility());

        // a contact that is gone from the phone stays as an empty row
        BgPrefs.getInstance(activity).preferences.edit().putString("SELECTED_BG_USER", "{\"42\":\"canyon.png\",\"7\":\"canyon.png\"}").apply();
        // Pressing the button now opens the ContactListFragment dialog under the tag "dialog".
        details.listContactsButton.performClick();
        ContactListFragment dialog = (ContactListFragment) details.getParentFragmentManager().findFragmentByTag("dialog");
        RecyclerView contacts = dialog.getView().findViewById(R.id.recycler_view);
        // Waits for the second row, since there is one row for each stored contact id.
        waitFor(() -> contacts.findViewHolderForAdapterPosition(1) != null);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < contacts.getAdapter().getItemCount(); i++) {
            View row = contacts.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.contact_name)).getText() + "|" + ((TextView) row.findViewById(R.id.contact_number)).getText());
        }
        // Sorting makes the check independent of the map's order; a letter sorts before the "|" of
        // the blank row.
        rows.sort(null);
        assertEquals("[Ada Lovelace|+44 20 7946 0000, |]", rows.toString());
        // Clearing the stored map before Done lets the screen find no contacts and go back to
        // Select contact.
        BgPrefs.getInstance(activity).preferences.edit().remove("SELECTED_BG_USER").apply();
        dialog.doneButton.performClick();
        waitFor(() -> "Select contact".equals(details.listContactsButton.getText().toString()));
    }

    @Test
    public void deniedContactsPermissionOpensNoPicker() throws Exception {
        ColorCallScreenActivity activity = start();
        BgDetailsFragment details = openBackground(activity);
        // The add button also asks for the permission first, which shows up here as a started
        // request with code 998.
        details.addContactButton.performClick();
        assertEquals(998, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // -1 is PERMISSION_DENIED, and after it no contact picker is started.
        activity.onRequestPermissionsResult(998, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void importedImageIsCopiedAndSetWithoutDownload() throws Exception {
        ColorCallScreenActivity activity = start();
        holdDialerRole(activity);
        // The import button opens a chooser for an image, with code 997.
        activity.findViewById(R.id.importImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(997, chooser.requestCode);
        File picked = File.createTempFile("picked", ".png");
        // Five bytes are enough, since the test checks only the length of the copy.
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4, 5});
        // Stopping the server shows that the imported image needs no download.
        server.stop(0);
        try {
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            waitFor(() -> current(activity) instanceof BgDetailsFragment && current(activity).getView() != null);
            BgDetailsFragment details = (BgDetailsFragment) current(activity);
            // The preview opens with the file already saved, and bg.path points to a copy of the
            // five bytes.
            assertTrue(details.fileSaved);
            File copy = new File(details.bg.path);
            assertEquals(5, copy.length());
            details.setAsCallButton.performClick();
            waitFor(() -> details.selectedImage.getVisibility() == View.VISIBLE);
            // Selecting it stores the copy's file name, as for any other background.
            assertEquals(copy.getName(), BgPrefs.getInstance(activity).preferences.getString("SELECTED_BG", null));
        } finally {
            server = StubServer.start(8089);
        }
    }

    @Test
    public void flashMenuShowsAndTogglesSetting() throws Exception {
        // The flag is stored before the activity starts, so the menu item is checked from the
        // saved value.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("FLASH", true).apply();
        ColorCallScreenActivity activity = start();
        assertTrue(activity.flashItem.isChecked());
        // Clicking the item flips both the check mark and the stored flag.
        shadowOf(activity).clickMenuItem(R.id.nav_flash);
        assertFalse(activity.flashItem.isChecked());
        assertFalse(AppPrefs.getInstance(activity).isFlashEnabled());
    }

    static Intent startIntent(String file) {
        // A background whose url ends in the given file name and whose path is "/" plus that name,
        // sent together with position 7.
        BgItem bg = new BgItem();
        bg.url = "http://localhost:8089/images/" + file;
        bg.path = "/" + file;
        return new Intent(RuntimeEnvironment.getApplication(), ColorCallScreenActivity.class)
                .putExtra("BgModel", bg).putExtra("position", 7);
    }

    @Test
    public void startedWithBackgroundOpensItsPreview() throws Exception {
        ActivityController<ColorCallScreenActivity> controller = Robolectric.buildActivity(ColorCallScreenActivity.class, startIntent("moon.png")).setup();
        ColorCallScreenActivity activity = controller.get();
        waitFor(() -> current(activity) instanceof BgDetailsFragment && current(activity).getView() != null);
        BgDetailsFragment details = (BgDetailsFragment) current(activity);
        // Position 7 picks CALLER_NAMES[2], since 7 % 5 is 2.
        assertEquals("Olivia Brown", details.displayNameText.getText().toString());
        // The preview shows the background from the intent, matched here by its file name.
        assertEquals("moon.png", Uri.parse(details.bg.url).getLastPathSegment());

        // recreated while the contact picker is open: one preview stays and takes the contact
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission was granted beforehand, so the press starts the picker directly, with
        // code 999.
        details.listContactsButton.performClick();
        assertEquals(999, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // recreate rebuilds the activity, which starts again from the same intent.
        ColorCallScreenActivity recreated = controller.recreate().get();
        waitFor(() -> current(recreated) instanceof BgDetailsFragment && current(recreated).getView() != null);
        // One back-stack entry means the preview was restored rather than opened a second time on
        // top.
        assertEquals(1, current(recreated).getParentFragmentManager().getBackStackEntryCount());
        holdDialerRole(recreated);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The picker's result goes to the recreated activity directly, and the restored preview
        // still stores it for moon.png.
        recreated.onActivityResult(999, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        waitFor(() -> "Contact list".equals(((BgDetailsFragment) current(recreated)).listContactsButton.getText().toString()));
        assertEquals("{\"42\":\"moon.png\"}", BgPrefs.getInstance(recreated).preferences.getString("SELECTED_BG_USER", null));
    }

    @Test
    public void homeFinishesOnCategoriesAndGoesUpElsewhere() throws Exception {
        ColorCallScreenActivity activity = start();
        openCategory(activity, 0);
        // The first home press goes up from the category to the category list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> activity.navController.getCurrentDestination().getId() == R.id.categoryFragment);
        assertFalse(activity.isFinishing());
        // On the category list, home finishes the activity instead.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundsMatchByFileName() {
        BgPrefs prefs = BgPrefs.getInstance(RuntimeEnvironment.getApplication());
        BgItem bg = new BgItem();
        bg.url = "http://elsewhere.test/other/folder/ocean.png";
        // With nothing stored, both checks are false.
        assertFalse(prefs.isSelected(bg));
        assertFalse(prefs.isUsedByContact(null, bg));
        // Only file names are stored, so a url from another host and folder still matches
        // ocean.png.
        prefs.preferences.edit().putString("SELECTED_BG", "ocean.png")
                .putString("SELECTED_BG_USER", "{\"42\":\"ocean.png\",\"7\":\"moon.png\"}").apply();
        assertTrue(prefs.isSelected(bg));
        assertTrue(prefs.isUsedByContact(null, bg));
        assertTrue(prefs.isUsedByContact("42", bg));
        // Contact 7 holds moon.png, so it does not use this background.
        assertFalse(prefs.isUsedByContact("7", bg));
    }

    /** A grid whose item count and last visible cell the test sets. */
    static class Grid extends GridLayoutManager {
        /**
         * count and last replace what a real layout would report.
         */
        int count, last;

        Grid() {
            // Three spans, so the listener's threshold is two rows, or six cells.
            super(RuntimeEnvironment.getApplication(), 3);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    @Test
    public void scrollingAsksEachNextPageOnce() {
        Grid grid = new Grid();
        ArrayList<Integer> pages = new ArrayList<>();
        // loadMore records each page and adds one to count, as a loading row would.
        GridScrollListener listener = new GridScrollListener(grid) {
            public void loadMore(int page, int totalItemsCount) {
                pages.add(page);
                grid.count++;  // the loading row
            }
        };
        grid.count = 100;
        grid.last = 80;
        // 80 + 6 is below 100, so nothing is asked for.
        listener.onScrolled(null, 0, 10);
        assertTrue(pages.isEmpty());
        grid.last = 95;
        // Last visible 95 reaches the end, but a dy of 0 is not a downward scroll.
        listener.onScrolled(null, 0, 0);
        assertTrue(pages.isEmpty());
        // The first downward scroll asks for page 2 and sets requestedAt to 101; on the next
        // scroll the count is still 101, not above 101, so nothing is asked for.
        listener.onScrolled(null, 0, 10);
        listener.onScrolled(null, 0, 10);
        assertEquals("[2]", pages.toString());
        // Count 200 is above 101, so page 3 is asked for and requestedAt becomes 201.
        grid.count = 200;
        grid.last = 199;
        listener.onScrolled(null, 0, 10);
        assertEquals("[2, 3]", pages.toString());
        grid.count = 200;  // the third page came back empty
        // 200 is not above 201, so paging has ended.
        listener.onScrolled(null, 0, 10);
        assertEquals("[2, 3]", pages.toString());
    }
}
