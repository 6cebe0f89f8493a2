/*
 * A Runnable that repaints one piece view with the white pawn picture of the chosen piece set.
 */
package app.util;

import android.widget.ImageView;

import app.board.Prefs;
import app.core.game.util.GameHelper;

/**
 * Shows the white pawn again on a promoted piece whose move was refused.
 */
public class PromotionUndoAction implements Runnable {
    public ImageView view;

    public PromotionUndoAction(ImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        String font = Prefs.getPref("data_chess_font");
        // With no set stored, the alpha set is used; the name is joined straight to the file name,
        // so it keeps its trailing slash.
        if (font.equals("")) font = "alpha/";
        view.setImageDrawable(GameHelper.loadDrawable(font + "wP.png", view.getContext()));
    }
}
