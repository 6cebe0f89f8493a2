/*
 * Handles drag-and-drop of piece views between board squares. On drag start it records the source
 * square from the view's position. On drop it snaps the drop point to the grid, finds the target
 * square and checks the move against the legal list. An accepted move is stored in
 * PlayActivity.pendingMove, or in GameHelper.promotionPendingMove when a promotion is legal, and
 * further drops are refused while either is set. The sourceSquare and targetSquare fields carry
 * state between events, and a refused drop makes DRAG_ENDED restore the piece's visibility.
 */
package app.board;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import app.core.game.util.GameHelper;

import androidx.core.view.ViewCompat;

import chess.endgame.chesscheese.PlayActivity;

import com.github.bhlangonijr.chesslib.move.Move;

import java.util.Arrays;

/**
 * Accepts a dragged piece only when its from-to squares match an entry in StudyLoader.legalGame.
 * Squares are found by exact equality of view coordinates with SquareGrid.positions entries.
 */
public class DragListener implements View.OnDragListener {
    public Context context;
    public DragListener(Context context) {
        this.context = context;
    }

    public float[] dropPosition;
    public String sourceSquare, targetSquare;
    @Override
    public boolean onDrag(View v, DragEvent event)
    {
        // The dragged piece view, passed as local state when the drag began.
        View view = (View) event.getLocalState();
        switch(event.getAction())
        {
            case DragEvent.ACTION_DRAG_STARTED:
                // Must equal a grid entry exactly; if none matches, sourceSquare keeps its earlier
                // value.
                float[] startPosition = {view.getX(), view.getY()};
                for (String square : SquareGrid.positions.keySet()) {
                    if (Arrays.equals(SquareGrid.positions.get(square), startPosition))
                    {
                        sourceSquare = square;
                        break;
                    }
                }
                // Returning true registers this listener for the rest of the drag, including DROP.
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // While a move or a promotion is still pending, every drop is refused and the
                // piece snaps back.
                if (PlayActivity.pendingMove != null || GameHelper.promotionPendingMove != null)
                    return false;
                float dropX = event.getX();
                float dropY = event.getY();
                // Rounds down to the top-left corner of the cell, e.g. squareSize 100 and a drop
                // at (345, 172) gives (300, 100).
                dropPosition = new float[]{dropX - dropX % PlayActivity.squareSize, dropY - dropY % PlayActivity.squareSize};
                for (String square : SquareGrid.positions.keySet()) {
                    if (Arrays.equals(SquareGrid.positions.get(square), dropPosition))
                    {
                        targetSquare = square;
                        break;
                    }
                }

                // Square names are concatenated, e.g. "e2" and "e4" give "e2e4"; if no square
                // matched, targetSquare holds its last matched value.
                Move move = new Move(sourceSquare.concat(targetSquare), PlayActivity.board.getSideToMove());
                boolean isIllegal = true;
                // Tokens are cut to four characters, so a promotion token such as "e7e8q" compares
                // as "e7e8".
                String[] legalStrings = StudyLoader.legalGame.toString().split(" ");
                for (String string : legalStrings)
                {
                    if (string.length() > 4)
                    {
                        string = string.substring(0, 4);
                    }
                    if (string.equals(move.toString()))
                    {
                        isIllegal = false;
                        break;
                    }
                }
                if (isIllegal)
                {
                    // snap back.
                    return false;
                }

                // Places the piece on the snapped corner of the target cell.
                view.setX(dropPosition[0]);
                view.setY(dropPosition[1]);
                view.setVisibility(View.VISIBLE);
                // hide the piece standing on the target square
                String square = move.toString().substring(2,4);
                // Any exception from the lookup or cast is ignored, so the move still goes ahead.
                if (PlayActivity.squareViews.containsKey(square))
                {
                    try {
                        ((ImageView) ((PlayActivity) context).findViewById(PlayActivity.viewIdOf(square))).setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e) {}
                }
                PlayActivity.moveIndicator = (ImageView) view;

                boolean isPromotion = false;
                // A from-to move with a promotion letter appended, e.g. "e7e8q", shows the drop
                // needs a piece choice.
                String[] promos = new String[]{move.toString() + "q", move.toString() + "r", move.toString() + "n", move.toString() + "b"};
                for (String promo : promos)
                {
                    if (StudyLoader.legalGame.toString().contains(promo))
                    {
                        isPromotion = true;
                        break;
                    }
                }

                if (isPromotion) {

                    // move the promotion picker next to the dropped piece, kept inside the board
                    float promoDropPosition = view.getX() - PlayActivity.squareSize;
                    promoDropPosition = promoDropPosition > 5 * PlayActivity.squareSize ? 5 * PlayActivity.squareSize
                            : promoDropPosition;
                    promoDropPosition = promoDropPosition < 0 ? 0 : promoDropPosition;

                    ViewCompat.animate(PlayActivity.promotionView).x(promoDropPosition + 16.0F);
                    // Blocks the thread handling the drag event for 200 ms.
                    SystemClock.sleep(200);

                    // Promotions wait here for their piece, instead of in pendingMove.
                    GameHelper.promotionPendingMove = move;
                }
                else
                    PlayActivity.pendingMove = move;


                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // The result is false when the drop was refused, so the piece is shown again where
                // it was.
                if (!event.getResult()) {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }
                else
                    return true;
            default:
                Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                break;
        }
        return false;
    }

}
