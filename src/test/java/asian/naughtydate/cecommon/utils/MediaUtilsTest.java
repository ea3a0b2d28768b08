/*
 * Checks that MediaUtils.getDuration returns the length the media player reports for a file, and
 * that the player is released afterwards.
 */
package asian.naughtydate.cecommon.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The duration of a downloaded recording (the body-show photo viewer reads it to show the voice). */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void theDurationIsReadAndThePlayerReleased() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects each new player's shadow, and the media info provider makes
        // any source report 2400 ms.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
        assertEquals(2400, MediaUtils.getDuration(RuntimeEnvironment.getApplication(), "/voice.m4a"));
        // END is the player state after release(), so the player used for the reading was
        // released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
