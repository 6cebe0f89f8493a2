/*
 * Robolectric smoke tests of both screens: the menu comes up with four live buttons and a greyed
 * Continue, and a study screen built straight from a stored study id places one piece view per
 * occupied square and fills its header.
 */
package chess.endgame.chesscheese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void menuStarts() {
        // startMenu also resets the static state an earlier test may have left.
        ChessActivity menu = Host.startMenu();
        for (int id : new int[]{R.id.but_start, R.id.but_select_study, R.id.but_settings, R.id.but_end}) {
            assertTrue(menu.findViewById(id).isClickable());
        }
        View resume = menu.findViewById(R.id.but_continue);
        assertFalse(resume.isClickable());
        assertEquals(0.2f, resume.getAlpha(), 0.001f);
    }

    @Test
    public void studyOpens() {
        Host.startMenu();
        app.board.Prefs.putPref("data_study_id", "1_1");
        // Built with no intent, unlike Host.start, so the stored study id alone chooses the study.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Stored so that the next Host.endStudy stops this screen's timers.
        Host.play = play;
        // 7K/8/k1P5/7p: one piece view on each square the FEN names
        assertEquals(4, PlayActivity.squareViews.size());
        // Each square's view is found through the id that viewIdOf gives for the square name.
        for (String square : new String[]{"h8", "a6", "c6", "h5"}) {
            assertNotNull(play.findViewById(PlayActivity.viewIdOf(square)));
        }
        TextView info = play.findViewById(R.id.info_study);
        assertEquals("#1   R.Reti, 1921 * * * 1/2-1/2\n", info.getText().toString());
    }
}
