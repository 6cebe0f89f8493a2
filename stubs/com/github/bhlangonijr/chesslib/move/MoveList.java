// Stand-in for the chess library's move list: moves, or SAN text played from a position (FEN).
package com.github.bhlangonijr.chesslib.move;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.util.ArrayList;

public class MoveList extends ArrayList<Move> {
    private final String fen;

    public MoveList() {
        this(ChessGame.STANDARD_INITIAL_FEN);
    }

    public MoveList(String fen) {
        this.fen = fen;
    }

    /** Replaces the list with the moves of the SAN text, played from the list's position. */
    public void loadFromSan(String san) {
        clear();
        try {
            ChessGame game = new ChessGame(fen);
            for (String token : san.trim().split("\\s+")) {
                io.github.wolfraam.chessgame.move.Move move = game.getMove(NotationType.SAN, token);
                add(Move.fromChessGameMove(move, game.getSideToMove()));
                game.playMove(move);
            }
        } catch (RuntimeException ex) {
            throw new MoveConversionException("Couldn't convert SAN: " + san, ex);
        }
    }

    @Override
    public String toString() {
        return String.join(" ", stream().map(Move::toString).toArray(String[]::new));
    }
}
