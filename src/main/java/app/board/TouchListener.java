/*
 * A down event starts a drag of the touched view and is consumed, while every later event of the
 * gesture returns false and goes on to the view's own touch handling.
 */
package app.board;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts dragging the touched piece, with the piece view itself as the drag's local state, and
 * hides it while it is dragged. DragListener shows it again.
 */
public class TouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        view.startDragAndDrop(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
        // The piece is hidden after the drag has started.
        view.setVisibility(View.INVISIBLE);
        return true;
    }
}
