/*
 * A test harness that drives the app through Robolectric: startMenu resets the static fields the
 * screens share and builds the menu, start and openStudy open a study screen and wait until White
 * is to move, and drag replays a piece drag through the board's real listeners. The app works on
 * its own threads and timers, so waitUntil mixes real sleeps with idling the main looper. The play
 * field tracks the open study screen so that endStudy can stop it before the next one opens.
 */
package chess.endgame.chesscheese;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.board.Prefs;
import app.board.SquareGrid;
import app.board.StudyLoader;
import app.core.game.util.GameHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric as a fresh process would, and waits for what its threads do. */
final class Host {

    /**
     * The study screen opened last, or null; tests that build one by hand set it too.
     */
    static PlayActivity play;

    static ChessActivity startMenu() {
        endStudy();
        // Frames no longer move the clock by themselves, so animations step only as idle and
        // waitUntil advance it.
        ShadowChoreographer.setPaused(true);
        PlayActivity.pendingMove = null;
        GameHelper.promotionPendingMove = null;
        StudyLoader.tags.clear();
        ChessActivity menu = Robolectric.buildActivity(ChessActivity.class).setup().get();
        // Prefs then writes to this menu's preferences, so putPref in a test reaches the screens
        // opened after it.
        Prefs.editor = ChessActivity.prefs.edit();
        return menu;
    }

    /** Stops the last study screen as Back would: its timers, and its work at its next sleep. */
    static void endStudy() {
        RealTimeSleep.test++;
        if (play != null) {
            play.moveTimer.cancel();
            if (play.checkTimer != null) play.checkTimer.cancel();
            // The real sleep lets the screen's threads reach their next sleep before the main
            // looper runs what they posted.
            pause(100);
            shadowOf(Looper.getMainLooper()).idle();
            play = null;
        }
        // squareViews is static, so it is cleared even when no screen is open, or the next
        // screen's checks would see old views.
        PlayActivity.squareViews.clear();
    }

    /** Opens the study screen on a study, as Start does from the menu. */
    static PlayActivity openStudy(String studyId) {
        ChessActivity menu = startMenu();
        Prefs.putPref("data_study_id", studyId);
        return start(menu);
    }

    /** Taps Start and opens the study screen it starts, once White is to move. */
    static PlayActivity start(ChessActivity menu) {
        endStudy();
        menu.findViewById(R.id.but_start).performClick();
        // The screen is built from the intent that Start fired, as the system would launch it.
        play = Robolectric.buildActivity(PlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // A study that opens with Black's move has that move played before this returns.
        waitUntil(() -> play.moveIndex < play.studyLoader.nodes.size() && PlayActivity.board.getSideToMove().name().equals("WHITE"));
        return play;
    }

    /** Drags the piece on one square to another with the board's own touch and drag listeners. */
    static boolean drag(PlayActivity play, String from, String to) {
        return drag(play, from, to, 5);
    }

    /** The drop lands that far right of and below the target square's corner. */
    static boolean drag(PlayActivity play, String from, String to, float offset) {
        View piece = play.findViewById(PlayActivity.viewIdOf(from));
        // TouchListener looks only at the action, so a down at (1,1) is enough to start the drag
        // and hide the piece.
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        float[] target = SquareGrid.positions.get(to);
        play.boardLayout.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, 0, piece, false));
        // The drop point is the target's top-left corner plus the offset, e.g. a corner at (0,0)
        // with the default 5 gives (5,5), inside the cell.
        boolean dropped = play.boardLayout.dispatchDragEvent(
                event(DragEvent.ACTION_DROP, target[0] + offset, target[1] + offset, piece, false));
        // DRAG_ENDED carries the drop's result, as the system would send it, so a refused piece
        // can be shown again.
        play.boardLayout.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, 0, 0, piece, dropped));
        return dropped;
    }

    static DragEvent event(int action, float x, float y, View piece, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(piece)
                .setResult(result).build();
    }

    /** Whether the view shows the picture of that asset. */
    static boolean shows(ImageView view, String asset) {
        Drawable expected = GameHelper.loadDrawable(asset, view.getContext());
        // Pixels are compared, not objects, since each loadDrawable call decodes a new drawable; a
        // picture that is not a bitmap, such as a plain colour, throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(((BitmapDrawable) expected).getBitmap());
    }

    static ImageView piece(PlayActivity play, String square) {
        return play.findViewById(PlayActivity.viewIdOf(square));
    }

    /** Idles the main looper until the condition holds, for at most 30 s of real time. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is in wall-clock time, because the app's own threads run in real time and
        // not on the looper's clock.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round advances the looper's clock by 100 ms, then sleeps 5 ms for real so other
            // threads can post their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(5);
        }
    }

    /** Lets the app run for that much of its clock. */
    static void idle(long millis) {
        // Steps of 100 ms, so 250 runs three steps, 300 ms of app clock; nothing here sleeps for
        // real.
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
