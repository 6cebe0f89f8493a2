package chess.endgame.chesscheese;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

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

    static ChessActivity startMenu() {
        ShadowChoreographer.setPaused(true);
        PlayActivity.pendingMove = null;
        PlayActivity.squareViews.clear();
        GameHelper.promotionPendingMove = null;
        StudyLoader.tags.clear();
        ChessActivity menu = Robolectric.buildActivity(ChessActivity.class).setup().get();
        Prefs.editor = ChessActivity.prefs.edit();
        return menu;
    }

    /** Opens the study screen on a study, as Start does from the menu. */
    static PlayActivity openStudy(String studyId) {
        ChessActivity menu = startMenu();
        Prefs.putPref("data_study_id", studyId);
        menu.findViewById(R.id.but_start).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        waitUntil(() -> play.moveIndex < play.studyLoader.nodes.size() && play.board.j_2.name().equals("WHITE"));
        return play;
    }

    /** Drags the piece on one square to another with the board's own touch and drag listeners. */
    static boolean drag(PlayActivity play, String from, String to) {
        View piece = play.findViewById(PlayActivity.viewIdOf(from));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        float[] target = SquareGrid.positions.get(to);
        play.boardLayout.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, 0, piece, false));
        boolean dropped = play.boardLayout.dispatchDragEvent(
                event(DragEvent.ACTION_DROP, target[0] + 5, target[1] + 5, piece, false));
        play.boardLayout.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, 0, 0, piece, dropped));
        return dropped;
    }

    static DragEvent event(int action, float x, float y, View piece, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(piece)
                .setResult(result).build();
    }

    /** Idles the main looper until the condition holds, for at most 30 s of real time. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
