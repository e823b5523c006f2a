/*
 * Holds app-wide static state shared across classes: the one preview player, the main activity and
 * layout, the tone chosen for setting, ad counters and store links. It also builds the ringtone
 * list from two parallel string arrays and offers a day-adding date helper.
 */
package ringtone;

import android.media.MediaPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CONST {

    /**
     * Reassigned by AdapterDialog each time a preview starts or the adapter is created.
     */
    public static MediaPlayer MEDIA_PLAYER = new MediaPlayer();
    public static View MAIN_LAYOUT;
    public static ActivityMain MAIN_ACTIVITY_THIS;
    public static int WRITE_SETTING_PERMISSION_TAG = 3;
    public static String SELECTED_FILE;
    public static String SELECTED_TONE;
    public static int SELECTED_TYPE;
    public static String SELECTED_URL;
    public static final int TYPE_CONTACT = 104;
    public static final int TYPE_SHARE = 105;

    public final static String MARKET_URL = "market://details?id=";
    public final static String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
    public final static String APP_URL = GOOGLE_PLAY + "com.example.ringtones";

    /**
     * Ad appears once AD_CURR_VAR reaches this value; AdapterDialog resets the counter to 1 after
     * showing one.
     */
    public static int AD_SHOW_VAR = 6;
    public static int AD_CURR_VAR = 1;
    public static final String RATING = "rate3";

    public static final String PRIVACY = "privacy3";
    public static int AD_SHOW = 1;


    /**
     * Pairs the display and file arrays by index and adds ".mp3", e.g. file "bell" becomes
     * "bell.mp3"; the loop runs over the display array, so the file array needs at least as many
     * entries.
     */
    public static List<GSRingtoneItem> getByCategory() {

        String[] display_ringtone_list = MAIN_ACTIVITY_THIS.getResources().getStringArray(R.array.display_ringtone_list);

        String[] file_ringtone_list = MAIN_ACTIVITY_THIS.getResources().getStringArray(R.array.file_ringtone_list);
        List<GSRingtoneItem> alist = new ArrayList<>();
        for (int i = 0; i < display_ringtone_list.length; i++) {
            String filename = file_ringtone_list[i] + ".mp3";
            String show = display_ringtone_list[i];
            alist.add(new GSRingtoneItem(filename, show));
        }

        return alist;
    }


    /**
     * Shifts a date by whole days through the calendar, so month and year rollovers are handled
     * and negative values go backwards.
     */
    public static Date addDays(Date date, int days)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( date );
        cal.add( Calendar.DATE, days );
        return cal.getTime();
    }
}
