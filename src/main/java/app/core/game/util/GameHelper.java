/*
 * Holds a static field that parks a pawn's drop on the last rank until its promotion piece is
 * picked, and reads pictures from the app's assets.
 */
package app.core.game.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.github.bhlangonijr.chesslib.move.Move;

import java.io.IOException;
import java.io.InputStream;

public class GameHelper {

    /**
     * A pawn's drop on the last rank, waiting for its promotion piece.
     */
    public static Move promotionPendingMove;

    /**
     * Returns null when the asset cannot be opened.
     */
    public static Drawable loadDrawable(String assetPath, Context context) {
        // try-with-resources closes the stream whether decoding works or fails.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        }
    }
}
