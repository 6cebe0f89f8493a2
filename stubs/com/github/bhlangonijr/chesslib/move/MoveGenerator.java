// Stand-in for the chess library's move generator: the candidate moves of a board.
package com.github.bhlangonijr.chesslib.move;

import com.github.bhlangonijr.chesslib.Board;

public final class MoveGenerator {

    /** The candidate moves of the position. */
    public static MoveList generatePseudoLegalMoves(Board board) {
        MoveList moves = new MoveList();
        // Only legal moves, unlike chesslib's pseudo-legal ones.
        board.game.getLegalMoves().forEach(move -> moves.add(Move.fromChessGameMove(move, board.getSideToMove())));
        return moves;
    }
}
