// Stand-in for the chess library's piece types.
package e.b.a.a;

public enum m {
    PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING, NONE
}
