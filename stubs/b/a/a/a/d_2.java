// Stand-in for the chess library's helpers: candidate moves of a board, and in-place replace.
package b.a.a.a;

import e.b.a.a.b_2;
import e.b.a.a.r.a;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {

    /** The candidate moves of the position. */
    public static List<a> H(b_2 board) {
        List<a> moves = new ArrayList<>();
        board.game.getLegalMoves().forEach(move -> moves.add(a.i(move, board.j_2)));
        return moves;
    }

    /** Replaces every occurrence of target in text, in place. */
    public static void J0(StringBuilder text, String target, String replacement) {
        for (int i = text.indexOf(target); i >= 0; i = text.indexOf(target, i + replacement.length())) {
            text.replace(i, i + target.length(), replacement);
        }
    }
}
