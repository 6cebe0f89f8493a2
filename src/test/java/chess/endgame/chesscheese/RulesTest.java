/*
 * Robolectric tests of the study loader's parsing, notation and file lookup, the board's legal
 * moves, and the study screen's drops, castling and captures. Each test starts the menu or opens a
 * study through Host. Static state such as StudyLoader.tags, PlayActivity.board and the
 * data_study_id preference is shared, so each test sets what it reads. The helpers parse and
 * showPosition put the loader or the screen into a known position before the assertions run.
 */
package chess.endgame.chesscheese;

import static chess.endgame.chesscheese.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.board.MoveNode;
import app.board.Prefs;
import app.board.StudyLoader;
import app.core.game.util.GameHelper;

import com.github.bhlangonijr.chesslib.move.Move;

import io.github.wolfraam.chessgame.board.Side;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the jobs rest on: the study loader, the drop rules and the board's bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The position of study 1_1, as studyFilesAreReadByMarkerAndByCount checks: white king h8 and
     * pawn c6, black king a6 and pawn h5.
     */
    static final String RETI = "7K/8/k1P5/7p/8/8/8/8 w - - 0 1";

    /** A loader that has parsed the movetext from the position. */
    static StudyLoader parse(String fen, String movetext) throws IOException {
        ChessActivity menu = Host.startMenu();
        StudyLoader loader = new StudyLoader(menu);
        // The constructor has already loaded the stored study, so its lists are emptied first;
        // otherwise parseStudy's results would follow the old ones.
        loader.tokens.clear();
        loader.nodes.clear();
        loader.fens.clear();
        loader.games.clear();
        // tags is static, so the start position is set here for parseStudy to play the movetext
        // from.
        StudyLoader.tags.put("fen", fen);
        loader.parseStudy(new StringBuilder(movetext));
        return loader;
    }

    /** The study screen with its move timer stopped, showing a position. */
    static PlayActivity showPosition(String fen) {
        PlayActivity play = Host.openStudy("1_2");
        // Only the screen is wanted from study 1_2, so its timer is stopped before the test loads
        // its own position onto the static board.
        play.moveTimer.cancel();
        PlayActivity.board.loadFromFen(fen);
        play.placePieces(PlayActivity.board);
        return play;
    }

    /**
     * The SAN of each node in order, so that a line compares with a plain list.
     */
    static List<String> moves(List<MoveNode> line) {
        List<String> moves = new ArrayList<>();
        for (MoveNode node : line) moves.add(node.move);
        return moves;
    }

    @Test
    public void sanitizerKeepsOneLevelOfVariations() throws IOException {
        // Square brackets act like parentheses, and a semicolon inside a variation starts another
        // line from the same move, so Kb6 (node 3) gets two lines.
        StudyLoader loader = parse(RETI, "1. Kg7 {The king walks.} {x} h4 2. Kf6 [2. Kf5 h3 3. Kg4] Kb6"
                + " (2... h3 3. Ke7 (3. Ke6 h2) {note} 3... h2; 2... Kb5 3. Ke5) (2... Kb7) 3. Ke5 *");
        assertEquals(Arrays.asList("Kg7", "h4", "Kf6", "Kb6", "Ke5"), moves(loader.nodes));
        assertEquals(Arrays.asList("Kf5", "h3", "Kg4"), moves(loader.nodes.get(2).variations.get(0)));
        // the nested variation and the single-move one are dropped
        assertEquals(2, loader.nodes.get(3).variations.size());
        assertEquals(Arrays.asList("h3", "Ke7", "h2"), moves(loader.nodes.get(3).variations.get(0)));
        assertEquals(Arrays.asList("Kb5", "Ke5"), moves(loader.nodes.get(3).variations.get(1)));
        // A line's first move keeps its number, but the 3... written after the dropped note is not
        // kept for h2.
        assertEquals("2...", loader.nodes.get(3).variations.get(0).get(0).prefix);
        assertEquals("", loader.nodes.get(3).variations.get(0).get(2).prefix);
        // games has one entry for each of the five mainline moves, and entry 3 starts with Kb6 in
        // from-to form, a6b6.
        assertEquals(5, loader.games.size());
        assertEquals("a6b6", loader.games.get(3).get(0).toString());

        // findVariation matches the first move of the second variation, from the position before it
        assertSame(loader.nodes.get(3).variations.get(1), loader.findVariation(3, new Move("a6b5", Side.BLACK)));
        // Ka5 starts neither of node 3's lines, so there is no match.
        assertNull(loader.findVariation(3, new Move("a6a5", Side.BLACK)));
    }

    @Test
    public void notationCarriesFiguresAndGlyphs() throws IOException {
        StudyLoader loader = parse(RETI, "1. Kg7 $1 $18 1... h4 $2 2. Kf6 $5 Kb6 $22 3. Ke5 $3 Kxc6 4. Kf4 $99 *");
        List<String> notation = new ArrayList<>();
        for (MoveNode node : loader.nodes) notation.add(node.comment);
        // A black move carries a number only where the movetext writes one, as 1... h4 does.
        // Pieces become figurines and codes become glyphs, so $1 gives ! and $18 adds " +-".
        assertEquals(Arrays.asList("1.♔g7! +-", "1...♟h4?", "2.♔f6!?", "♚b6zz", "3.♔e5!!", "♚xc6", "4.♔f4*"), notation);
        StudyLoader mate = parse("rnbqkbn1/ppppp3/7r/6pp/3P1p2/3BP1B1/PPP2PPP/RN1QK1NR w KQq - 2 7",
                "7. Qxh5+ Rxh5 8. Bg6# *");
        // The move drops the mate sign, while the comment keeps both + and #.
        assertEquals("Bg6", mate.nodes.get(2).move);
        assertEquals("8.♗g6#", mate.nodes.get(2).comment);
        assertEquals("7.♕xh5+", mate.nodes.get(0).comment);
    }

    @Test
    public void studyFilesAreReadByMarkerAndByCount() throws IOException {
        ChessActivity menu = Host.startMenu();
        // The loader's constructor reads the study that this preference names.
        Prefs.putPref("data_study_id", "1_11");
        StudyLoader eleventh = new StudyLoader(menu);
        // Headers are static and come from the last study loaded.
        assertEquals("Anderssen=A", StudyLoader.getHeader("white"));
        assertEquals("1852", StudyLoader.getHeader("date"));
        assertEquals("Rad1", eleventh.nodes.get(0).move);
        // every study of the chapter's twenty loads with its moves
        for (int i = 1; i <= 20; i++) {
            Prefs.putPref("data_study_id", "1_" + i);
            assertFalse(new StudyLoader(menu).games.isEmpty());
        }
        Prefs.putPref("data_study_id", "1_1");
        new StudyLoader(menu);
        assertEquals(RETI, StudyLoader.getHeader("fen"));

        Prefs.putPref("data_study_id", "anderssen_2");
        StudyLoader second = new StudyLoader(menu);
        assertEquals("1851", StudyLoader.getHeader("date"));
        assertEquals("Bd6", second.nodes.get(0).move);
        // tags of an earlier load go with it
        Prefs.putPref("data_study_id", "1_1");
        new StudyLoader(menu);
        assertEquals("", StudyLoader.getHeader("black"));

        // past the file's end: study 1, and that id is stored
        Prefs.putPref("data_study_id", "anderssen_3");
        new StudyLoader(menu);
        assertEquals("anderssen_1", Prefs.getPref("data_study_id"));
        assertEquals("Dufresne=J", StudyLoader.getHeader("black"));
    }

    @Test
    public void legalMovesOfTheBoard() {
        Host.startMenu();
        PlayActivity.board.loadFromFen(RETI);
        StudyLoader.generateLegalMoves();
        // From this position only the three king moves and c6c7 are legal. legalGame prints them
        // space-separated and is compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("h8g8", "h8g7", "h8h7", "c6c7")),
                new HashSet<>(Arrays.asList(StudyLoader.legalGame.toString().split(" "))));
    }

    @Test
    public void dropsSnapToTheirSquareAndPromotionsWaitBesideTheBoard() {
        PlayActivity play = showPosition("8/P6P/8/8/8/8/8/K1k5 w - - 0 1");
        StudyLoader.generateLegalMoves();
        Host.idle(100);
        // dropped on a8's far corner, clamped to the board's left edge
        assertTrue(Host.drag(play, "a7", "a8", PlayActivity.squareSize - 1));
        // A promotion is held for a piece choice and leaves pendingMove unset.
        assertEquals("a7a8", GameHelper.promotionPendingMove.toString());
        assertNull(PlayActivity.pendingMove);
        // The a-file starts at x 0, so the promotion view sits at the 16 offset.
        waitUntil(() -> PlayActivity.promotionView.getX() == 16);
        // Cleared so that the next drag starts a new promotion.
        GameHelper.promotionPendingMove = null;
        // clamped to five squares on the right
        assertTrue(Host.drag(play, "h7", "h8"));
        // From h8 the view would run off the board, so it is held at column 5: x = 5 * squareSize
        // + 16.
        waitUntil(() -> PlayActivity.promotionView.getX() == 5 * PlayActivity.squareSize + 16);
    }

    @Test
    public void nextStudyIdGoesOnAndWraps() {
        PlayActivity play = Host.openStudy("1_2");
        // 22_20 counts as the last study of the last chapter, so the next study wraps to 1_1 and
        // shows RETI, while 1_20 goes on to chapter 2.
        Prefs.putPref("data_study_id", "22_20");
        play.onNextStudy(play.nextButton);
        assertEquals("1_1", Prefs.getPref("data_study_id"));
        assertEquals(RETI, PlayActivity.board.getFen());
        Prefs.putPref("data_study_id", "1_20");
        play.onNextStudy(play.nextButton);
        assertEquals("2_1", Prefs.getPref("data_study_id"));
        // author ids are not wrapped: anderssen_21 is past the file's end and falls back to 1
        Prefs.putPref("data_study_id", "anderssen_20");
        play.onNextStudy(play.nextButton);
        assertEquals("anderssen_1", Prefs.getPref("data_study_id"));
    }

    @Test
    public void castlingMovesItsRookAndEnPassantTakesThePassedPawn() {
        PlayActivity play = showPosition("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        int a1 = PlayActivity.viewIdOf("a1");
        int h8 = PlayActivity.viewIdOf("h8");
        // The king's move carries the rook's view along with its id: a1 to d1 for e1c1, and h8 to
        // f8 for e8g8.
        play.handleCastling(new Move("e1c1", Side.WHITE));
        assertEquals(a1, PlayActivity.viewIdOf("d1"));
        assertFalse(PlayActivity.squareViews.containsKey("a1"));
        play.handleCastling(new Move("e8g8", Side.BLACK));
        assertEquals(h8, PlayActivity.viewIdOf("f8"));

        // The black pawn on d5 has just moved two squares, so d6 is the en passant square.
        PlayActivity.board.loadFromFen("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2");
        play.placePieces(PlayActivity.board);
        // A plain push captures nothing, so d5 must still be there after 500 ms.
        play.removeCaptured(new Move("e5e6", Side.WHITE));
        Host.idle(500);
        assertTrue(PlayActivity.squareViews.containsKey("d5"));
        // e5d6 lands on the empty d6 yet removes the pawn on d5, and waitUntil allows time for
        // that removal.
        play.removeCaptured(new Move("e5d6", Side.WHITE));
        waitUntil(() -> !PlayActivity.squareViews.containsKey("d5"));
    }
}
