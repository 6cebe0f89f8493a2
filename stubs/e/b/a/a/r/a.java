// Stand-in for the chess library's move: from, to and promotion squares read from "e2e4" or
// "e7e8q".
package e.b.a.a.r;

import e.b.a.a.p;

import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;

public class a {
    public p d;
    public p e;
    /** The promotion letter (q, r, b, n), or "" for none. */
    public String f;

    public a(String move, Side side) {
        d = p.valueOf(move.substring(0, 2).toUpperCase());
        e = p.valueOf(move.substring(2, 4).toUpperCase());
        f = move.substring(4).toLowerCase();
    }

    /** The same move for the chess rules library. */
    public Move h() {
        PieceType promotion = null;
        switch (f) {
            case "q": promotion = PieceType.QUEEN; break;
            case "r": promotion = PieceType.ROOK; break;
            case "b": promotion = PieceType.BISHOP; break;
            case "n": promotion = PieceType.KNIGHT; break;
        }
        return new Move(Square.valueOf(d.name()), Square.valueOf(e.name()), promotion);
    }

    /** The move of the chess rules library under this class. */
    public static a i(Move move, Side side) {
        String promotion = move.promotion == null ? ""
                : move.promotion == PieceType.KNIGHT ? "n" : move.promotion.name().substring(0, 1).toLowerCase();
        return new a(move.from.name + move.to.name + promotion, side);
    }

    @Override
    public String toString() {
        return d.name().toLowerCase() + e.name().toLowerCase() + f;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
