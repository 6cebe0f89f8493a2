/*
 * Finishes a pawn promotion when a panel piece is tapped, turning the parked drop into the move
 * the play screen then carries out.
 */
package app.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.game.util.GameHelper;

import androidx.core.view.ViewCompat;

import chess.endgame.chesscheese.PlayActivity;

import com.github.bhlangonijr.chesslib.move.Move;

public class UiUtils {

    /**
     * The waiting promotion drop becomes the promotion move with the tapped piece and goes to the
     * move timer; the dropped pawn shows that piece and the panel goes back off the board.
     */
    public static void onPromotionPieceClick(RelativeLayout panel, String piece, PlayActivity activity, View view) {
        // There must be a parked drop here, or drop.toString() fails on null.
        Move drop = GameHelper.promotionPendingMove;
        // Cleared before use, so the same drop is never promoted twice.
        GameHelper.promotionPendingMove = null;
        PlayActivity.moveIndicator.setImageDrawable(((ImageView) view).getDrawable());
        ViewCompat.animate(panel).x(-300);
        // The piece letter is appended to the drop's move text, e.g. "c7c8" plus "b" gives
        // "c7c8b", for the side to move on the current board.
        PlayActivity.pendingMove = new Move(drop.toString() + piece, PlayActivity.board.getSideToMove());
    }
}
