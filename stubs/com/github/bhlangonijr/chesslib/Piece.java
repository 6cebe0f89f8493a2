// Stand-in for the chess library's pieces.
package com.github.bhlangonijr.chesslib;

public enum Piece {
    WHITE_PAWN, WHITE_KNIGHT, WHITE_BISHOP, WHITE_ROOK, WHITE_QUEEN, WHITE_KING,
    BLACK_PAWN, BLACK_KNIGHT, BLACK_BISHOP, BLACK_ROOK, BLACK_QUEEN, BLACK_KING,
    NONE;

    /** The piece's type. */
    public PieceType getPieceType() {
        return this == NONE ? PieceType.NONE : PieceType.valueOf(name().substring(6));
    }
}
