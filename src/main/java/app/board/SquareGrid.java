/*
 * The letter list and both square maps are static, so every instance and every caller read the
 * same tables; an instance adds only a context and a cell size.
 */
package app.board;

import android.content.Context;

import chess.endgame.chesscheese.PlayActivity;

import java.util.HashMap;

/**
 * The board's squares: each square name such as "e4" with its cell's top-left corner, and back.
 */
public class SquareGrid {
    public static String[] files = {"a", "b", "c", "d", "e", "f", "g", "h"};
    public static HashMap<String, float[]> positions = new HashMap<>();
    public static HashMap<float[], String> squaresByPosition = new HashMap<>();

    public Context context;
    /**
     * Read once, when the object is built, so a later change to PlayActivity.squareSize does not
     * reach this instance.
     */
    public int cellSize = PlayActivity.squareSize;

    public SquareGrid(Context context) {
        this.context = context;
    }
}
