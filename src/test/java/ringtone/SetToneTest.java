/*
 * Each test opens the first row's menu, clicks one item and reads back what the system then holds:
 * the default ringtone or alarm, the update sent for a contact, or the shared intent. The item
 * positions used are 0 for the ringtone, 1 for the alarm, 3 for a contact and 4 for sharing.
 * SetTone's work runs inline, and its onPostExecute waits on the main looper until idle runs it.
 */
package ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The row menu of the first tone ("Bell", raw/bell) through to what the system holds afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SetToneTest {

    private ActivityMain activity;

    @Before
    public void setUp() {
        // Runs doInBackground on the calling thread; onPostExecute is still posted to the main
        // looper, so each step is followed by idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the first row's menu and clicks the item at that position. */
    private void choose(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relativeFull).performClick();
        // Item positions follow the menu that the row click opens, and the tests depend on that
        // order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    /** Asserts that uri is a media-store entry titled "Bell" that holds raw/bell's bytes. */
    private void assertCopiedBell(Uri uri) throws IOException {
        // The URI names one row, so the first cursor row is the entry.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Bell", cursor.getString(0));
        }
        // Comparing every byte shows that SetTone's buffered copy lost nothing, including the last
        // partial buffer.
        assertArrayEquals(read(activity.getResources().openRawResource(R.raw.bell)),
                read(activity.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void setsTheDefaultRingtone() throws IOException {
        choose(0);
        assertCopiedBell(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setsAPickedContactsRingtone() throws IOException {
        choose(3);
        // Reading the started intent removes it, so each call returns the next one.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // No contacts provider runs here: the resolver keeps the update it was asked for.
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The stored value is the media-store URI string that SetTone kept in SELECTED_URL.
        assertCopiedBell(Uri.parse(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)));
    }

    @Test
    public void sharesTheTone() throws IOException {
        choose(4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertCopiedBell(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void asksForPermissionThenSetsTheKeptChoice() throws IOException {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With write settings refused, Settings.System.canWrite is false, so choosing the alarm
        // must set nothing and show the permission dialog instead.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(1);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        // The latest dialog is the permission dialog; its positive button sends the request
        // asserted below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS}, asked);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Robolectric only records the request, so the test delivers the answer itself.
        activity.onRequestPermissionsResult(CONST.WRITE_SETTING_PERMISSION_TAG, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult writeSettings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.intent.getAction());
        // Writing is allowed before the screen returns, as if the user had switched it on there.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(writeSettings.intent, Activity.RESULT_OK, null);
        idle();
        assertCopiedBell(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }
}
