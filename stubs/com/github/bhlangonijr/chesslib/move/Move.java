// Stand-in for the chess library's move: from, to and promotion squares read from "e2e4" or
// "e7e8q".
package com.github.bhlangonijr.chesslib.move;

import com.github.bhlangonijr.chesslib.Square;

import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;

public class Move {
    private final Square from;
    private final Square to;
    /** The promotion letter (q, r, b, n), or "" for none. */
    private final String promotion;

    /**
     * side is not kept, so the promotion stays a letter, while chesslib makes it a piece of that
     * side.
     */
    public Move(String move, Side side) {
        from = Square.valueOf(move.substring(0, 2).toUpperCase());
        to = Square.valueOf(move.substring(2, 4).toUpperCase());
        promotion = move.substring(4).toLowerCase();
    }

    public Square getFrom() {
        return from;
    }

    /** The same move for the chess rules library. */
    public io.github.wolfraam.chessgame.move.Move toChessGameMove() {
        PieceType piece = null;
        switch (promotion) {
            case "q": piece = PieceType.QUEEN; break;
            case "r": piece = PieceType.ROOK; break;
            case "b": piece = PieceType.BISHOP; break;
            case "n": piece = PieceType.KNIGHT; break;
        }
        return new io.github.wolfraam.chessgame.move.Move(io.github.wolfraam.chessgame.board.Square.valueOf(from.name()),
                io.github.wolfraam.chessgame.board.Square.valueOf(to.name()), piece);
    }

    /** The move of the chess rules library under this class. */
    public static Move fromChessGameMove(io.github.wolfraam.chessgame.move.Move move, Side side) {
        String piece = move.promotion == null ? ""
                : move.promotion == PieceType.KNIGHT ? "n" : move.promotion.name().substring(0, 1).toLowerCase();
        return new Move(move.from.name + move.to.name + piece, side);
    }

    @Override
    public String toString() {
        return from.name().toLowerCase() + to.name().toLowerCase() + promotion;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Move && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
