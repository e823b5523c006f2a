/*
 * Holds one ringtone's display title and its raw resource file name.
 */
package ringtone;

public class GSRingtoneItem {

    public String SHOW_FILENAME;
    public String RAW_FILE_NAME;

    public GSRingtoneItem(String filename, String show) {
        this.SHOW_FILENAME = show;
        this.RAW_FILE_NAME = filename;
    }
}
