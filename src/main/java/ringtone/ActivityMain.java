/*
 * Fills the list with an AdapterDialog over CONST.getByCategory(), publishes itself in
 * CONST.MAIN_ACTIVITY_THIS and keeps a static interstitial loaded. Two flows come back here:
 * SetTone's contact picker returns under TYPE_CONTACT. The permission path runs from
 * showDialogForPermission through requestPermissions and the write-settings screen to
 * onActivityResult under WRITE_SETTING_PERMISSION_TAG, which reruns SetTone with CONST's SELECTED_
 * fields. Those static fields are the only link between the start and end of each flow, so they
 * must be set before either starts.
 */
package ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: shows the ringtone list, holds the interstitial that AdapterDialog shows, and
 * finishes what SetTone and the permission dialog started in another activity.
 */
public class ActivityMain extends Activity {

    /**
     * Static so other classes reach it without an activity reference; every onCreate replaces it
     * with one built on the new activity.
     */
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // showDialogForPermission and SetTone reach the activity only through this field, so it is
        // set before the list exists; a recreated activity overwrites it.
        CONST.MAIN_ACTIVITY_THIS = this;

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterDialog(CONST.getByCategory()));

        // Once an ad is closed the next one is requested, so one is due again after AD_SHOW_VAR taps.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // The first request: the listener only loads after a close, so without this call no ad
        // would ever be loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdapterDialog.pausePlayer();
    }

    /**
     * Says why, then asks for the storage and contacts permissions; their answer opens the
     * write-settings screen for this app.
     */
    public static void showDialogForPermission() {
        new AlertDialog.Builder(CONST.MAIN_ACTIVITY_THIS)
                .setMessage(R.string.permission_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CONST.MAIN_ACTIVITY_THIS, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS}, CONST.WRITE_SETTING_PERMISSION_TAG);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONST.WRITE_SETTING_PERMISSION_TAG) {
            // grantResults is not read, so this screen opens even if both permissions were denied;
            // the same request code lets onActivityResult tell its return apart from the contact
            // picker's.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), CONST.WRITE_SETTING_PERMISSION_TAG);
        }
    }

    /**
     * A picked contact gets the tone kept in SELECTED_URL. Back from the write-settings screen
     * with settings writable, the choice that setAsDefault kept is carried out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONST.TYPE_CONTACT && resultCode == RESULT_OK) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, CONST.SELECTED_URL);
            getContentResolver().update(data.getData(), values, null, null);
        } else if (requestCode == CONST.WRITE_SETTING_PERMISSION_TAG && Settings.System.canWrite(this)) {
            // resultCode is not checked, so leaving the settings screen with back still sets the
            // tone as long as writing is now allowed.
            new SetTone(CONST.SELECTED_FILE, CONST.SELECTED_TONE, CONST.SELECTED_TYPE).execute();
        }
    }
}
