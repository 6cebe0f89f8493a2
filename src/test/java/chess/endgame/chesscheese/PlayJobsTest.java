/*
 * Tests the study screen by opening studies through the menu and dragging pieces with Host.drag,
 * then waiting for the app's timed replies. The checks read the static map squareViews, compare
 * view positions with SquareGrid.positions, and look at the info and notation texts and the move
 * counter. They cover Black's opening moves, refused and wrong moves, the end of the main line,
 * variations, promotion through the panel, castling, en passant, the Next button and closing the
 * screen.
 */
package chess.endgame.chesscheese;

import static chess.endgame.chesscheese.Host.drag;
import static chess.endgame.chesscheese.Host.piece;
import static chess.endgame.chesscheese.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.board.Prefs;
import app.board.SquareGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** The study screen's jobs, each run from the menu's Start as the user runs it. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /**
     * Static and keyed by square name, it holds each piece view's id.
     */
    static Map<String, Integer> views() {
        return PlayActivity.squareViews;
    }

    static String info(PlayActivity play) {
        return play.infoView.getText().toString();
    }

    static boolean at(View view, String square) {
        // An exact match with the square's stored corner, so a piece that is still sliding, or off
        // its cell, fails.
        return Arrays.equals(new float[]{view.getX(), view.getY()}, SquareGrid.positions.get(square));
    }

    @Test
    public void opensStudyThatStartsWithBlack() {
        PlayActivity play = Host.openStudy("1_3");
        // defaults: sqBlack dark squares, alpha pieces, yellow borders
        ImageView a1 = play.findViewById(R.id.a1);
        assertEquals(play.getColor(R.color.sqBlack), ((ColorDrawable) a1.getDrawable()).getColor());
        assertTrue(Host.shows(piece(play, "a1"), "alpha/wK.png"));
        assertTrue(Host.shows(play.fromBorder, "borders/border_yellow.png"));
        // black's first move 1...c5 is played by itself
        waitUntil(() -> views().containsKey("c5"));
        assertFalse(views().containsKey("c7"));
        assertTrue(at(piece(play, "c5"), "c5"));
        // One move played, Black's.
        assertEquals(1, (int) play.moveIndex);
        assertTrue(play.notationView.getText().toString().contains("1...♟c5"));
    }

    @Test
    public void dragRefusesIllegalMovesAndHandsLegalOnesOn() {
        PlayActivity play = Host.openStudy("1_2");
        // With the move timer cancelled, nothing takes the pending move away, so it can still be
        // read after the drops.
        play.moveTimer.cancel();
        ImageView queen = piece(play, "d1");
        // A refused drop returns false, and the queen is visible again on d1.
        assertFalse(drag(play, "d1", "d4"));
        assertEquals(View.VISIBLE, queen.getVisibility());
        assertTrue(at(queen, "d1"));
        ImageView pawn = piece(play, "h5");
        // A capture: the queen lands on h5, the taken pawn is hidden, and the move waits in
        // pendingMove.
        assertTrue(drag(play, "d1", "h5"));
        assertTrue(at(queen, "h5"));
        assertEquals(View.INVISIBLE, pawn.getVisibility());
        assertEquals("d1h5", PlayActivity.pendingMove.toString());
        // While d1h5 waits, a further drop is refused.
        assertFalse(drag(play, "g3", "h4"));
    }

    @Test
    public void mainLineEndsInGameOver() {
        PlayActivity play = Host.openStudy("1_2");
        playTeedDelmar(play);
        assertEquals("game over!", info(play));
        String notation = play.notationView.getText().toString();
        assertEquals(" 7.♕xh5+! ♜xh5 8.♗g6# , 1-0", notation);
        // At game over, Back turns clickable and the to-border marks the last move's target
        // square.
        assertTrue(play.backButton.isClickable());
        assertTrue(at(play.toBorder, "g6"));
    }

    static void playTeedDelmar(PlayActivity play) {
        assertTrue(drag(play, "d1", "h5"));
        // Index 2 with no pending move means White's first move and Black's reply are both done.
        waitUntil(() -> play.moveIndex == 2 && PlayActivity.pendingMove == null);
        assertTrue(drag(play, "d3", "g6"));
        // Returns once the Next button has turned clickable.
        waitUntil(() -> play.nextButton.isClickable());
    }

    @Test
    public void wrongMoveIsUndoneThenShown() {
        PlayActivity play = Host.openStudy("1_1");
        ImageView king = piece(play, "h8");
        // A move the study does not give is taken by the drag and then undone: the king goes back
        // to h8 and the counter stays at 0.
        assertTrue(drag(play, "h8", "g8"));
        waitUntil(() -> PlayActivity.pendingMove == null && at(king, "h8"));
        assertEquals(0, (int) play.moveIndex);
        // The same wrong move again makes the app play the right one: the king ends on g7 and two
        // moves are counted.
        assertTrue(drag(play, "h8", "g8"));
        waitUntil(() -> play.moveIndex == 2);
        assertTrue(at(king, "g7"));
        waitUntil(() -> views().containsKey("h4"));
        // The king's own view is moved to g7, not replaced by a new one.
        assertEquals(king.getId(), (int) views().get("g7"));
    }

    @Test
    public void deviationPlaysTheRecordedVariation() {
        PlayActivity play = Host.openStudy("1_4");
        assertTrue(drag(play, "c6", "c7"));
        waitUntil(() -> play.moveIndex == 2);
        // b6 to c5 leaves the main line for a recorded side line.
        assertTrue(drag(play, "b6", "c5"));
        waitUntil(() -> info(play).equals("show variant"));
        // "end variant" shows while the position is put back
        waitUntil(() -> info(play).equals("white move") && views().containsKey("b6")
                && piece(play, "b6").getWidth() > 0);
        // The position from before the side line is back: four pieces, with White to move again.
        assertTrue(views().keySet().containsAll(Arrays.asList("b6", "c7", "d6", "a1")));
        assertEquals(4, views().size());
        // The side line is written into the notation in brackets.
        assertTrue(play.notationView.getText().toString().contains("( 2.♔c5? ♜d1 3.♙c8=Q ♜c1+ 4.♔b4 ♜xc8 )"));
        // Play then goes on along the main line.
        assertTrue(drag(play, "b6", "b5"));
        waitUntil(() -> play.moveIndex == 4);
        assertTrue(views().containsKey("d5"));
    }

    @Test
    public void blackAlternativesArePlayedFirst() {
        PlayActivity play = Host.openStudy("1_1");
        assertTrue(drag(play, "h8", "g7"));
        waitUntil(() -> play.moveIndex == 2);
        assertTrue(drag(play, "g7", "f6"));
        // inVariant is set while Black's alternative line is being played.
        waitUntil(() -> views().containsKey("h3") && PlayActivity.pendingMove == null && play.inVariant);
        assertEquals("alternative variant", info(play));
        assertTrue(drag(play, "f6", "e7"));
        waitUntil(() -> views().containsKey("h2") && PlayActivity.pendingMove == null);
        assertTrue(drag(play, "c6", "c7"));
        waitUntil(() -> views().containsKey("b7") && PlayActivity.pendingMove == null);
        assertTrue(drag(play, "e7", "d7"));
        // After the alternative, the counter is back on the main line at 4.
        waitUntil(() -> play.moveIndex == 4);
        // the position is back and black's main reply 2...Kb6 is played
        assertTrue(views().keySet().containsAll(Arrays.asList("f6", "c6", "b6", "h4")));
        assertEquals(4, views().size());
    }

    @Test
    public void promotionThroughThePanel() {
        PlayActivity play = Host.openStudy("1_4");
        String[][] moves = {{"c6", "c7"}, {"b6", "b5"}, {"b5", "b4"}, {"b4", "b3"}, {"b3", "c2"}};
        for (int i = 0; i < moves.length; i++) {
            // Each White move is answered, so after move i the index is 2i+2, e.g. 10 after the
            // fifth.
            int next = 2 * i + 2;
            assertTrue(drag(play, moves[i][0], moves[i][1]));
            waitUntil(() -> play.moveIndex == next);
        }
        ImageView pawn = piece(play, "c7");
        assertTrue(drag(play, "c7", "c8"));
        // A drop on the last rank sets no pending move; it waits for a piece from the panel.
        assertNull(PlayActivity.pendingMove);
        // while the promotion waits for its piece, no other piece is taken
        assertFalse(drag(play, "c2", "b3"));
        // The panel slides in to one square width plus 16 px from the left.
        waitUntil(() -> PlayActivity.promotionView.getX() == play.squareSize + 16);
        // the bishop (middle right) is wrong: the pawn goes back and shows again
        PlayActivity.promotionView.getChildAt(2).performClick();
        // The tapped piece's letter was appended to the parked drop.
        assertEquals("c7c8b", PlayActivity.pendingMove.toString());
        waitUntil(() -> PlayActivity.pendingMove == null && at(pawn, "c7") && Host.shows(pawn, "alpha/wP.png"));
        assertTrue(drag(play, "c7", "c8"));
        PlayActivity.promotionView.getChildAt(1).performClick();
        // The rook's picture shows at once, before the move is checked.
        assertTrue(Host.shows(pawn, "alpha/wR.png"));
        // 12 counts the promotion and the five moves before it, each with its reply.
        waitUntil(() -> play.moveIndex == 12 && PlayActivity.pendingMove == null);
        assertTrue(views().containsKey("a4"));
        assertTrue(drag(play, "c2", "b3"));
        waitUntil(() -> info(play).equals("game over!"));
        // At game over the panel is back at -300, off the board.
        assertEquals(-300, PlayActivity.promotionView.getX(), 0);
    }

    @Test
    public void castlingAndEnPassantMoveTheBoardsViews() {
        PlayActivity play = Host.openStudy("1_3");
        waitUntil(() -> play.moveIndex == 1);
        ImageView taken = piece(play, "c5");
        // En passant: b5 takes on c6, and the c5 pawn's view leaves both the map and the layout.
        assertTrue(drag(play, "b5", "c6"));
        waitUntil(() -> play.moveIndex == 3);
        assertFalse(views().containsKey("c5"));
        assertNull(taken.getParent());

        // A second study, opened from a fresh menu, for castling.
        PlayActivity castling = Host.openStudy("anderssen_1");
        ImageView rook = piece(castling, "h1");
        assertTrue(drag(castling, "e1", "g1"));
        waitUntil(() -> views().containsKey("f1") && views().containsKey("d3"));
        // The rook's own view is mapped to f1 at once, then slides there.
        assertEquals(rook.getId(), (int) views().get("f1"));
        waitUntil(() -> at(rook, "f1"));
        assertFalse(views().containsKey("h1"));
    }

    @Test
    public void nextStudyLoadsTheFollowingOne() {
        PlayActivity play = Host.openStudy("1_2");
        playTeedDelmar(play);
        long before = SystemClock.uptimeMillis();
        play.nextButton.performClick();
        // the tap returns at once: the pauses and black's first move do not hold the screen
        assertTrue(SystemClock.uptimeMillis() - before < 1000);
        // The stored id moves on to the next study straight away.
        assertEquals("1_3", Prefs.getPref("data_study_id"));
        waitUntil(() -> views().containsKey("c5") && play.moveIndex == 1);
        assertEquals(4, views().size());
        assertTrue(((TextView) play.findViewById(R.id.info_study)).getText().toString().startsWith("#3   Training, 2026"));
    }

    @Test
    public void backClosesTheStudyScreen() {
        PlayActivity play = Host.openStudy("1_1");
        play.backButton.performClick();
        waitUntil(play::isFinishing);
        // Closing clears the static view map.
        assertTrue(views().isEmpty());
        assertStopped(play);
        // the system's back key: the screen is closed and destroyed
        ChessActivity menu = Host.startMenu();
        menu.findViewById(R.id.but_start).performClick();
        ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        Host.play = screen.get();
        // The screen is finishing as soon as the call returns, before its lifecycle is run.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // The rest of the lifecycle runs, so what the destroy step releases can be checked.
        screen.pause().stop().destroy();
        assertStopped(screen.get());
    }

    /** The move timer is cancelled and the sound pool released (PlayerBase's state 0). */
    static void assertStopped(PlayActivity play) {
        assertEquals(0, (int) ReflectionHelpers.getField(PlayActivity.sounds.pool, "mState"));
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so a
            // schedule that works means the timer still runs.
            play.moveTimer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            throw new AssertionError("the move timer still runs");
        } catch (IllegalStateException stopped) {
            // cancelled
        }
    }
}
