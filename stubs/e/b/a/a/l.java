// Stand-in for the chess library's pieces.
package e.b.a.a;

public enum l {
    WHITE_PAWN, WHITE_KNIGHT, WHITE_BISHOP, WHITE_ROOK, WHITE_QUEEN, WHITE_KING,
    BLACK_PAWN, BLACK_KNIGHT, BLACK_BISHOP, BLACK_ROOK, BLACK_QUEEN, BLACK_KING,
    NONE;

    /** The piece's type. */
    public m b() {
        return this == NONE ? m.NONE : m.valueOf(name().substring(6));
    }
}
