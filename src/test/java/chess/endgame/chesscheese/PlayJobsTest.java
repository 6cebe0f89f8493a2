package chess.endgame.chesscheese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    @Test
    public void mainLineEndsInGameOver() {
        PlayActivity play = Host.openStudy("1_2");
        assertTrue(Host.drag(play, "d1", "h5"));
        Host.waitUntil(() -> play.moveIndex == 2);
        assertTrue(Host.drag(play, "d3", "g6"));
        Host.waitUntil(() -> play.infoView.getText().toString().equals("game over!"));
        String notation = play.notationView.getText().toString();
        assertTrue(notation, notation.endsWith(", 1-0"));
        assertTrue(play.nextButton.isClickable());
    }
}
