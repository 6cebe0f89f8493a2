/*
 * Reads and writes string preferences through ChessActivity.prefs, returning an empty string for a
 * missing key.
 */
package app.board;

import android.content.SharedPreferences;

import chess.endgame.chesscheese.ChessActivity;

public class Prefs {
    /**
     * Created when the class first loads, so ChessActivity.prefs must already be set.
     */
    public static SharedPreferences.Editor editor = ChessActivity.prefs.edit();

    public static String getPref(String key)
    {
        return ChessActivity.prefs.contains(key) ? ChessActivity.prefs.getString(key, "") : "";
    }

    public static void putPref(String key, String string)
    {
        editor.putString(key, string);
        // apply saves asynchronously.
        editor.apply();
    }
}
