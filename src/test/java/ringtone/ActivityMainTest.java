/*
 * Robolectric tests that click a row's play button and then check the shared CONST.MEDIA_PLAYER,
 * the adapter's playingFile and each row's icon and equalizer. setUp fakes every tone as a
 * 10-second clip and resets the ad counter before building the activity. Every click is followed
 * by idling the main looper, so posted work has run before anything is asserted.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private ActivityController<ActivityMain> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Each tone plays for 10 seconds here.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // CONST fields are static and play taps change this counter, so each test starts from 1;
        // from there the sixth play tap is the one that shows the ad.
        CONST.AD_CURR_VAR = 1;
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        list = controller.get().findViewById(R.id.recycler_view);
        // Runs work posted during start-up, such as the first layout, before which rows have no
        // view holders.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Gives a NullPointerException for a position that has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapPlay(int position) {
        row(position).findViewById(R.id.btn_play).performClick();
        idle();
    }

    /** Asserts which row shows pause and a running equalizer; -1 for none. */
    private void assertPlayingRow(int playing) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ImageView button = row(i).findViewById(R.id.btn_play);
            EqualizerView equalizer = row(i).findViewById(R.id.equalizer_view);
            // Compares icons by the resource they were loaded from rather than by pixels.
            int icon = shadowOf(button.getDrawable()).getCreatedFromResId();
            assertEquals("row " + i, i == playing ? R.drawable.ic_pause : R.drawable.ic_play, icon);
            assertEquals("row " + i, i == playing, equalizer.getVisibility() == View.VISIBLE && equalizer.isAnimating());
        }
    }

    @Test
    public void startShowsOneRowPerTone() {
        String[] names = controller.get().getResources().getStringArray(R.array.display_ringtone_list);
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = row(i).findViewById(R.id.header_title);
            assertEquals(names[i], title.getText().toString());
            System.out.println("row " + i + ": " + title.getText());
        }
    }

    @Test
    public void previewPlaysStopsAndSwitches() {
        // The player is still the adapter's fresh, idle one; a device refuses stop() on it.
        shadowOf(CONST.MEDIA_PLAYER).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        tapPlay(0);
        assertTrue(CONST.MEDIA_PLAYER.isPlaying());
        assertEquals("bell.mp3", ((AdapterDialog) list.getAdapter()).playingFile);
        assertPlayingRow(0);

        tapPlay(0);
        assertFalse(CONST.MEDIA_PLAYER.isPlaying());
        assertPlayingRow(-1);

        // Playing row 0 and then tapping row 1 must switch straight to it, leaving row 0 with the
        // play icon.
        tapPlay(0);
        tapPlay(1);
        assertTrue(CONST.MEDIA_PLAYER.isPlaying());
        assertEquals("beep.mp3", ((AdapterDialog) list.getAdapter()).playingFile);
        assertPlayingRow(1);
    }

    @Test
    public void previewEndsAndPausesWhenLeaving() {
        tapPlay(2);
        // Eleven seconds pass the 10-second length set in setUp, so the player completes and the
        // row must reset by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(CONST.MEDIA_PLAYER.isPlaying());
        assertPlayingRow(-1);

        tapPlay(2);
        // pause() runs onPause, which calls AdapterDialog.pausePlayer.
        controller.pause();
        assertFalse(CONST.MEDIA_PLAYER.isPlaying());
    }

    @Test
    public void sixthTapShowsTheAdAndPlaysNothing() {
        for (int tap = 1; tap <= 5; tap++) {
            // tap % 2 gives rows 1, 0, 1, 0, 1, so every tap switches rows and starts a tone, and
            // the fifth leaves row 1 playing.
            tapPlay(tap % 2);
            assertTrue("tap " + tap, CONST.MEDIA_PLAYER.isPlaying());
        }
        // The ad tap leaves the fifth tap's tone playing and starts nothing on its own row.
        tapPlay(2);
        // Showing the ad brings the counter back to its start.
        assertEquals(1, CONST.AD_CURR_VAR);
        assertPlayingRow(1);

        // Closing the ad requested the next one, due after another five play taps.
        assertTrue(ActivityMain.interstitialAd.isLoaded());
    }
}
