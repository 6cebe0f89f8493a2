// Stand-in for the chess library's piece types.
package com.github.bhlangonijr.chesslib;

public enum PieceType {
    PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING, NONE
}
