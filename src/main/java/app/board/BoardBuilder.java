/*
 * Creates yellow image buttons for a RelativeLayout, sized from the board square size and
 * resolving each id from a resource name at runtime.
 */
package app.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.core.game.util.GameHelper;

import chess.endgame.chesscheese.PlayActivity;

public class BoardBuilder {
    public static int cellWidth;
    public static int cellHeight;
    public int margin = 16;
    /**
     * Copied from PlayActivity.squareSize when the object is built, so later changes to that field
     * do not reach it.
     */
    public int cellSize = PlayActivity.squareSize;
    public int borderWidth = 2;
    public String[] files = {"a", "b", "c", "d", "e", "f", "g", "h"};
    public Context context;
    public BoardBuilder(Context context) {
        this.context = context;
    }

    @SuppressLint("ResourceType")
    public final void addButton(RelativeLayout layout, String resource, int x, String imageSource)
    {
        ImageButton button = new ImageButton(this.context);

        // getIdentifier returns 0 when no id of that name exists.
        int buttonId = context.getResources().getIdentifier(resource, "id",context.getPackageName());
        button.setId(buttonId);
        button.setBackgroundColor(Color.YELLOW);
        button.setX(x);

        layout.addView(button);

        // Must follow addView, which gives the button its layout params; before that
        // getLayoutParams would be null.
        button.getLayoutParams().width = cellSize * 2;
        // Width spans two squares and height is one square less the margin.
        button.getLayoutParams().height = cellSize - margin;

        button.setImageDrawable(GameHelper.loadDrawable(imageSource, this.context));
    }
}
