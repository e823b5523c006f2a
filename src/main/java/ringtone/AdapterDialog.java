/*
 * Lists the bundled ringtones and lets each row play a preview or open a menu to set the sound as
 * ringtone, alarm, notification, contact tone or share it. Play taps go through an ad counter in
 * CONST; when the ad is not shown, they swap the shared player for a new one built from the row's
 * raw resource. After each play or stop, every row is rebound, and each row shows the pause icon
 * and moving bars only while the player runs its item. Menu choices record the selection in CONST
 * and start SetTone, or show the permission dialog when write access is missing.
 */
package ringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter over the ringtone list. All rows share the one player in CONST.MEDIA_PLAYER, and
 * playingFile holds the RAW_FILE_NAME of the item last started from this adapter.
 */
public class AdapterDialog extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String playingFile;
    private List<GSRingtoneItem> data;

    AdapterDialog(List<GSRingtoneItem> data){
        this.data = data;
        // Releases any player left from earlier and installs a fresh one, so the isPlaying checks
        // in binding work from the first bind.
        initMediaPlayer();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ListViewHolder(layoutInflater.inflate(R.layout.recycle_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GSRingtoneItem item = data.get(position);
        final ListViewHolder itemControllerHeader = (ListViewHolder) holder;
        itemControllerHeader.header_title.setText(item.SHOW_FILENAME);

        // Holders are recycled, so each bind first resets the row to its idle look; without this a
        // reused row could keep another item's bars and pause icon.
        itemControllerHeader.equalizer.stopBars();
        itemControllerHeader.equalizer.setVisibility(View.GONE);
        itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);

        // The player state is tested first, so the name comparison only runs while something is
        // playing.
        if (CONST.MEDIA_PLAYER.isPlaying() && playingFile.equals(item.RAW_FILE_NAME)) {
            itemControllerHeader.equalizer.animateBars();
            itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
            itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
        }

        itemControllerHeader.btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counter starts at 1 and each handled tap adds one at the end of this branch, so
                // after five plays or stops it reaches 6 and the sixth tap shows the ad instead,
                // resetting to 1; if the ad is not loaded yet, playback proceeds and the counter
                // keeps rising until it is.
                if (ActivityMain.interstitialAd.isLoaded() && CONST.AD_CURR_VAR >= CONST.AD_SHOW_VAR) {
                    CONST.AD_CURR_VAR = 1;
                    ActivityMain.interstitialAd.show();
                } else {
                    if (CONST.MEDIA_PLAYER.isPlaying() && playingFile.equals(item.RAW_FILE_NAME)) {
                        playingFile = null;
                        stopPlayer();
                        itemControllerHeader.equalizer.stopBars();
                        itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                        ((ImageView) v).setImageResource(R.drawable.ic_play);
                        // Rebinds every row so the row's bars and icons fall back to the idle
                        // state set at the top of binding.
                        notifyDataSetChanged();
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.ic_pause);
                        playingFile = item.RAW_FILE_NAME;
                        // The old player is released before the static field is replaced, which
                        // stops whatever row was playing; only one preview sounds at a time.
                        releaseMediaPlayer();
                        requestAudioFocus();
                        // Strips the extension to get the raw resource name, e.g. "bell.mp3" gives
                        // "bell"; names built by getByCategory always end in ".mp3", so a dot is
                        // found.
                        int identifier = CONST.MAIN_ACTIVITY_THIS.getResources().getIdentifier(playingFile.substring(0, playingFile.lastIndexOf('.')), "raw", CONST.MAIN_ACTIVITY_THIS.getPackageName());
                        playerCreate(identifier, new OnCompleteSong());
                        notifyDataSetChanged();
                    }

                    CONST.AD_CURR_VAR++;
                }
            }

            // When the preview ends the player is no longer playing, so rebinding returns every
            // row to the play icon even though playingFile still holds the name.
            class OnCompleteSong implements MediaPlayer.OnCompletionListener {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyDataSetChanged();
                }
            }
        });


        itemControllerHeader.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Labels and icons are parallel arrays indexed by the dialog position, and the
                // switch below relies on this same order.
                final String[] items = new String[]{CONST.MAIN_ACTIVITY_THIS.getString(R.string.ringtone), CONST.MAIN_ACTIVITY_THIS.getString(R.string.alarm), CONST.MAIN_ACTIVITY_THIS.getString(R.string.notification), CONST.MAIN_ACTIVITY_THIS.getString(R.string.contact), CONST.MAIN_ACTIVITY_THIS.getString(R.string.share)};
                Integer[] images = {R.drawable.ic_ringtone, R.drawable.ic_alarm, R.drawable.ic_notifications, R.drawable.ic_contact, R.drawable.ic_menu_share};

                ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(CONST.MAIN_ACTIVITY_THIS, items, images);

                AlertDialog.Builder builder = new AlertDialog.Builder(CONST.MAIN_ACTIVITY_THIS);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // Contact and share use 104 and 105, outside the RingtoneManager types.
                        switch (position) {
                            case 0:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_RINGTONE);
                                break;
                            case 1:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_ALARM);
                                break;
                            case 2:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_NOTIFICATION);
                                break;
                            case 3:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, CONST.TYPE_CONTACT);
                                break;
                            case 4:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, CONST.TYPE_SHARE);
                                break;
                        }
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The selection is written to CONST before the permission check, so it is set whether SetTone
     * runs now or the permission dialog is shown.
     */
    private void setAsDefault(String filename, String show, final int tag) {

        CONST.SELECTED_FILE = filename;
        CONST.SELECTED_TONE = show;
        CONST.SELECTED_TYPE = tag;
        // On Android 6.0 and later, if the app cannot write system settings, SetTone runs only
        // when all three listed permissions are granted; below 6.0 it runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(CONST.MAIN_ACTIVITY_THIS)) {

            if (ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                new SetTone(filename, show, tag).execute();

            } else {

                ActivityMain.showDialogForPermission();
            }
        } else {

            new SetTone(filename, show, tag).execute();
        }
    }
    /**
     * Dialog list adapter that keeps the platform's text row and puts the icon with the same
     * position beside the label.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
        private List<Integer> images;

        ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            // The relative form places the icon at the start side, so it sits on the right in
            // right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }
            // 12dp converted to pixels for the screen density, e.g. 24 pixels at density 2.0.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    /**
     * Caches the row's views once per holder so binding does no lookups.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView header_title;
        RelativeLayout relativeLayout;
        ImageView btn_play;
        EqualizerView equalizer;

        ListViewHolder(View v) {
            super(v);
            header_title = v.findViewById(R.id.header_title);
            relativeLayout = v.findViewById(R.id.relativeFull);
            btn_play = v.findViewById(R.id.btn_play);
            equalizer = v.findViewById(R.id.equalizer_view);
        }
    }
    /**
     * Asks for lasting media focus before a preview starts; both listeners are empty, so focus
     * changes do not pause or stop the preview.
     */
    private void requestAudioFocus(){

        AudioManager am = (AudioManager)CONST.MAIN_ACTIVITY_THIS.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(
                                    new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int i) {
                                        }
                                    }, new Handler()).build();
            am.requestAudioFocus(focusRequest);
        } else {
            am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                        }
                    }, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Replaces the shared player with a new idle one after releasing the old.
     */
    public static void initMediaPlayer() {
        releaseMediaPlayer();
        CONST.MEDIA_PLAYER = new MediaPlayer();
    }

    /**
     * Stops only while the player is playing or looping, leaving other states untouched.
     */
    public static void stopPlayer(){
        if(CONST.MEDIA_PLAYER.isPlaying() || CONST.MEDIA_PLAYER.isLooping()) {
            CONST.MEDIA_PLAYER.stop();
        }
    }

    /**
     * Pauses under the same playing-or-looping condition as stopPlayer.
     */
    public static void pausePlayer(){
        if(CONST.MEDIA_PLAYER.isPlaying() || CONST.MEDIA_PLAYER.isLooping()) {
            CONST.MEDIA_PLAYER.pause();
        }
    }

    /**
     * After release the field still points at the released player, so each caller here assigns a
     * new one right after.
     */
    public static void releaseMediaPlayer() {
        if(CONST.MEDIA_PLAYER!=null) {
            stopPlayer();
            CONST.MEDIA_PLAYER.reset();
            CONST.MEDIA_PLAYER.release();
        }
    }

    /**
     * MediaPlayer.create returns a prepared player, so start can follow at once; the completion
     * listener is attached after start.
     */
    private void playerCreate(int id, MediaPlayer.OnCompletionListener onCompletionListener) {
        CONST.MEDIA_PLAYER = MediaPlayer.create(CONST.MAIN_ACTIVITY_THIS, id);
        CONST.MEDIA_PLAYER.start();
        CONST.MEDIA_PLAYER.setOnCompletionListener(onCompletionListener);
    }
}
