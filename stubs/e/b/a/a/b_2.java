// Stand-in for the chess library's board: a position under the chess rules of the
// io.github.wolfraam chessgame library.
package e.b.a.a;

import e.b.a.a.r.a;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Piece;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;

public class b_2 {
    /** The side to move. */
    public Side j_2;
    /** The pawn that may now be taken en passant, and the square the taking pawn lands on. */
    public p k = p.NONE;
    public p l_2 = p.NONE;

    public ChessGame game;

    public b_2() {
        a();
    }

    /** Loads the position of a FEN. */
    public void m(String fen) {
        game = new ChessGame(fen);
        update();
    }

    /** The position as FEN. */
    public String h() {
        return game.getFen();
    }

    public void b(a move) {
        c(move, false);
    }

    public void c(a move, boolean validate) {
        game.playMove(move.h());
        update();
    }

    /** Clears the board. */
    public void a() {
        m("8/8/8/8/8/8/8/8 w - - 0 1");
    }

    /** The piece on a square. */
    public l j(p square) {
        Piece piece = game.getPiece(Square.valueOf(square.name()));
        return piece == null ? l.NONE : l.valueOf(piece.name());
    }

    /** Whether the move is legal here. */
    public boolean k(a move, boolean fullCheck) {
        return game.isLegalMove(move.h());
    }

    private void update() {
        j_2 = game.getSideToMove();
        String passant = game.getFen().split(" ")[3];
        if (passant.equals("-")) {
            k = l_2 = p.NONE;
        } else {
            l_2 = p.valueOf(passant.toUpperCase());
            k = p.valueOf(passant.substring(0, 1).toUpperCase() + (passant.charAt(1) == '6' ? "5" : "4"));
        }
    }
}
