// Stand-in for the chess library's move list: moves, or SAN text played from a position (FEN).
package e.b.a.a.r;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.util.ArrayList;

public class d_2 extends ArrayList<a> {
    private final String fen;

    public d_2() {
        this(ChessGame.STANDARD_INITIAL_FEN);
    }

    public d_2(String fen) {
        this.fen = fen;
    }

    public void a(a move) {
        add(move);
    }

    /** Replaces the list with the moves of the SAN text, played from the list's position. */
    public void c(String san) {
        clear();
        try {
            ChessGame game = new ChessGame(fen);
            for (String token : san.trim().split("\\s+")) {
                Move move = game.getMove(NotationType.SAN, token);
                add(a.i(move, game.getSideToMove()));
                game.playMove(move);
            }
        } catch (RuntimeException ex) {
            throw new b_2("Couldn't convert SAN: " + san, ex);
        }
    }

    @Override
    public String toString() {
        return String.join(" ", stream().map(a::toString).toArray(String[]::new));
    }
}
