/*
 * Runs as an AsyncTask. doInBackground, off the main thread, inserts a new media-store row, copies
 * the raw resource's bytes into it and sets a system default for the three RingtoneManager types.
 * onPostExecute, on the main thread, then acts on the tag with the resulting URI. Every run
 * inserts a new row, even for a tone copied before. All context comes from
 * CONST.MAIN_ACTIVITY_THIS, which must be set before execute().
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a tone out of raw/ into shared storage, registered in the media store under its shown
 * name, then uses it by tag: the RingtoneManager types make it the default ringtone, alarm or
 * notification, CONST.TYPE_CONTACT opens the contact picker and CONST.TYPE_SHARE the share
 * chooser.
 */
public class SetTone extends AsyncTask<Void, Void, Uri> {

    private String filename;
    private String show;
    private int tag;

    SetTone(String filename, String show, int tag) {
        this.filename = filename;
        this.show = show;
        this.tag = tag;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, show);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // A contact's tone is flagged as a ringtone as well; a shared tone gets all three flags
        // false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, tag == RingtoneManager.TYPE_RINGTONE || tag == CONST.TYPE_CONTACT);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, tag == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, tag == RingtoneManager.TYPE_NOTIFICATION);

        ContentResolver resolver = CONST.MAIN_ACTIVITY_THIS.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // As in AdapterDialog, "bell.mp3" is read from raw/"bell".
        int identifier = CONST.MAIN_ACTIVITY_THIS.getResources().getIdentifier(filename.substring(0, filename.lastIndexOf('.')), "raw", CONST.MAIN_ACTIVITY_THIS.getPackageName());
        try (InputStream in = CONST.MAIN_ACTIVITY_THIS.getResources().openRawResource(identifier);
             OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which stops the loop; a 20000-byte tone is written as
            // 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A null result makes onPostExecute return at once, so no default is set and nothing
            // opens.
            return null;
        }

        if (tag == RingtoneManager.TYPE_RINGTONE || tag == RingtoneManager.TYPE_ALARM || tag == RingtoneManager.TYPE_NOTIFICATION) {
            // Writing a system default needs write-settings access; ActivityMain reruns this task
            // once Settings.System.canWrite is true.
            RingtoneManager.setActualDefaultRingtoneUri(CONST.MAIN_ACTIVITY_THIS, tag, uri);
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            return;
        }
        switch (tag) {
            case CONST.TYPE_CONTACT:
                // ActivityMain sets SELECTED_URL on the contact that comes back.
                CONST.SELECTED_URL = uri.toString();
                CONST.MAIN_ACTIVITY_THIS.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONST.TYPE_CONTACT);
                break;
            case CONST.TYPE_SHARE:
                Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                CONST.MAIN_ACTIVITY_THIS.startActivity(Intent.createChooser(share, CONST.MAIN_ACTIVITY_THIS.getString(R.string.share)));
                break;
            default:
                // Reached for the ringtone, alarm and notification tags, and for any other tag
                // that is not contact or share.
                Toast.makeText(CONST.MAIN_ACTIVITY_THIS, CONST.MAIN_ACTIVITY_THIS.getString(R.string.tone_set, show), Toast.LENGTH_SHORT).show();
        }
    }
}
