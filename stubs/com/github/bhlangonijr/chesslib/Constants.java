// Stand-in for the chess library's constants: the four castling king moves.
package com.github.bhlangonijr.chesslib;

import com.github.bhlangonijr.chesslib.move.Move;

import io.github.wolfraam.chessgame.board.Side;

public final class Constants {
    public static final Move DEFAULT_WHITE_OOO = new Move("e1c1", Side.WHITE);
    public static final Move DEFAULT_WHITE_OO = new Move("e1g1", Side.WHITE);
    public static final Move DEFAULT_BLACK_OOO = new Move("e8c8", Side.BLACK);
    public static final Move DEFAULT_BLACK_OO = new Move("e8g8", Side.BLACK);
}
