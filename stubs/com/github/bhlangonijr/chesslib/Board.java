// Stand-in for the chess library's board: a position under the chess rules of the
// io.github.wolfraam chessgame library.
package com.github.bhlangonijr.chesslib;

import com.github.bhlangonijr.chesslib.move.Move;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Side;

public class Board {
    private Side sideToMove;
    /** The pawn that may now be taken en passant, and the square the taking pawn lands on. */
    private Square enPassantTarget = Square.NONE;
    private Square enPassant = Square.NONE;

    public ChessGame game;

    public Board() {
        clear();
    }

    /** Loads the position of a FEN. */
    public void loadFromFen(String fen) {
        game = new ChessGame(fen);
        update();
    }

    /** The position as FEN. */
    public String getFen() {
        return game.getFen();
    }

    public void doMove(Move move) {
        doMove(move, false);
    }

    public void doMove(Move move, boolean fullValidation) {
        // fullValidation is ignored and nothing is returned, while chesslib returns whether the
        // move was made.
        game.playMove(move.toChessGameMove());
        update();
    }

    /** Clears the board. */
    public void clear() {
        loadFromFen("8/8/8/8/8/8/8/8 w - - 0 1");
    }

    /** The piece on a square. */
    public Piece getPiece(Square square) {
        io.github.wolfraam.chessgame.board.Piece piece =
                game.getPiece(io.github.wolfraam.chessgame.board.Square.valueOf(square.name()));
        return piece == null ? Piece.NONE : Piece.valueOf(piece.name());
    }

    /** Whether the move is legal here. */
    public boolean isMoveLegal(Move move, boolean fullValidation) {
        // Always checks full legality, while chesslib skips part of the check when fullValidation
        // is false.
        return game.isLegalMove(move.toChessGameMove());
    }

    public Side getSideToMove() {
        return sideToMove;
    }

    public Square getEnPassantTarget() {
        return enPassantTarget;
    }

    public Square getEnPassant() {
        return enPassant;
    }

    private void update() {
        sideToMove = game.getSideToMove();
        String passant = game.getFen().split(" ")[3];
        if (passant.equals("-")) {
            enPassantTarget = enPassant = Square.NONE;
        } else {
            enPassant = Square.valueOf(passant.toUpperCase());
            enPassantTarget = Square.valueOf(passant.substring(0, 1).toUpperCase() + (passant.charAt(1) == '6' ? "5" : "4"));
        }
    }
}
