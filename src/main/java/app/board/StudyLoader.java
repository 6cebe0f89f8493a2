/*
 * Loads one chess study, chosen by the "data_study_id" preference, from the app's assets and turns
 * its movetext into display-ready move nodes. The constructor picks a loader by the id's prefix.
 * The loader fills the static tags map and returns the raw movetext. parseStudy then sanitizes
 * that text, strips comments and deeper variations, builds the main-line nodes with their
 * first-level variations, and replays the main line from the "fen" tag to record each position.
 * nodes, fens and games share one index per main-line move, and findVariation and removeVariation
 * depend on that.
 */
package app.board;

import android.content.Context;

import chess.endgame.chesscheese.PlayActivity;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.move.Move;
import com.github.bhlangonijr.chesslib.move.MoveGenerator;
import com.github.bhlangonijr.chesslib.move.MoveGeneratorException;
import com.github.bhlangonijr.chesslib.move.MoveList;
import com.github.bhlangonijr.chesslib.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Scanner;

public class StudyLoader {

    /**
     * Set by generateLegalMoves from PlayActivity.board; being static, it is shared by every
     * loader instance.
     */
    public static MoveList legalGame;
    public static String movesText;
    /**
     * Lowercased tag name to value for the study last read; each loader clears it when it reaches
     * the start of the requested study.
     */
    public static HashMap<String, String> tags = new HashMap<>();
    /**
     * Working token list that parseStudy fills and parseMove reads by index.
     */
    public ArrayList<String> tokens = new ArrayList<>();
    public ArrayList<MoveNode> nodes = new ArrayList<>();
    /**
     * fens.get(i) is the position before nodes.get(i) is played.
     */
    public ArrayList<String> fens = new ArrayList<>();
    /**
     * games.get(i) is a MoveList started at fens.get(i) holding only that node's move.
     */
    public ArrayList<MoveList> games = new ArrayList<>();
    public Context context;
    /**
     * Output slot of parseMove: the node it built most recently.
     */
    public MoveNode currentNode;
    public ArrayList<MoveNode> currentLine;


    /**
     * An id has the form prefix_number, and an empty id falls back to "1_1". A prefix under three
     * characters, such as "12" in "12_4", selects a time study; any longer prefix selects an
     * author study.
     */
    public StudyLoader(Context c) throws IOException {
        context = c;
        String studyID = Prefs.getPref("data_study_id");

        if (studyID.equals("")) {
            studyID = "1_1";
        }

        String prefix = studyID.substring(0, studyID.indexOf("_"));

        StringBuilder moves;

        if (prefix.length() < 3) {
            moves = loadTimeStudy(studyID);
        } else {
            moves = loadAuthorStudy(studyID);
        }

        parseStudy(moves);
    }


    /**
     * Candidates are kept only when board.isMoveLegal(m, false) accepts them. On failure the error is
     * printed and legalGame keeps its previous value.
     */
    public static void generateLegalMoves() {
        Board board = PlayActivity.board;
        MoveList allLegalMoves = new MoveList();

        try {
            try {
                for (Move m : MoveGenerator.generatePseudoLegalMoves(board)) {

                    if (board.isMoveLegal(m, false)) {
                        allLegalMoves.add(m);
                    }

                }
            } catch (Exception ex) {
                // Wrapping every failure lets the single outer catch handle it and skips the
                // assignment to legalGame below.
                throw new MoveGeneratorException("Couldn't generate Legal moves: ", ex);
            }

            legalGame = allLegalMoves;

        } catch (MoveGeneratorException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The sanitizer turns square brackets into parentheses and each ';' into ') (', then pads
     * every parenthesis with spaces so it splits as its own token; for example '1. e4 (1. d4)'
     * becomes '1. e4 ( 1. d4 )'.
     */
    public final void parseStudy(StringBuilder moves) {

        //Sanitizer

        StringUtil.replaceAll(moves, "[", "(");
        StringUtil.replaceAll(moves, "]", ")");
        StringUtil.replaceAll(moves, ";", ") (");
        StringUtil.replaceAll(moves, "(", "( ");
        StringUtil.replaceAll(moves, ")", " )");
        StringUtil.replaceAll(moves, "  ", " ");



        //Strip out comments {}'s


        StringBuilder sanitized = new StringBuilder();

        // A token starting with '{' begins hiding, and the token containing '}' ends it and is
        // dropped too, so '{good move}' removes both '{good' and 'move}'.
        String[] ms = moves.toString().split(" ");
        boolean hide = false;
        for (String m : ms) {


            if (m.startsWith("{")) {
                hide = true;
            }


            if (m.contains("}")) {
                hide = false;
                continue;
            }


            if (!hide) {
                sanitized.append(m).append(" ");
            }
        }

        movesText = sanitized.toString().trim();




        //Strip out sub-variations
        StringBuilder flattened = new StringBuilder();

        Collections.addAll(tokens, movesText.split(" "));

        // level counts open parentheses. The '(' entering level 2 is counted before the check, and
        // the ')' leaving it is checked before the decrement, so a deeper line is dropped with
        // both brackets while level-1 brackets stay. Example: '1. e4 ( 1. d4 d5 2. c4 ( 2. Nf3 )
        // 2... e6 ) e5' flattens to '1. e4 ( 1. d4 d5 2. c4 e6 ) e5'.
        int level = 0;

        for (int i = 0; i < tokens.size(); i++) {

            if (level == 1 && tokens.get(i).contains("...") && !tokens.get(i - 1).contains("(")) {
                continue;//Skip black move numbers inside a first-level variation unless they open it
            }

            if (tokens.get(i).equals("(")) {
                level += 1;
            }

            if (level < 2) {
                flattened.append(tokens.get(i)).append(" ");
            }

            if (tokens.get(i).equals(")")) {
                level -= 1;
            }
        }

        // The pre-flattening list is replaced by the flattened tokens that parseMove reads.
        tokens.clear();

        Collections.addAll(tokens, flattened.toString().trim().split(" "));


        // Each pass parses a main-line move or a whole variation starting at i and sets i to the
        // last token it consumed, so the loop's i++ reaches the next unread token; a token in the
        // final position never starts an entry.
        for (int i = 0; i < tokens.size() - 1; i++) {

            int y;

            // A variation runs from after '(' to the first token containing ')'; y ends on that
            // ')', so the loop steps past it.
            if (tokens.get(i).equals("(")) {
                i++;

                currentLine = new ArrayList<>();
                y = parseMove(i);

                currentLine.add(currentNode);

                while (!tokens.get(y).contains(")")) {

                    y = parseMove(y);
                    currentLine.add(currentNode);
                }

                // Variations of two or more moves are kept on the last main-line node, and
                // findVariation later replays them from the position before that node.
                if (currentLine.size() > 1) {
                    nodes.get(nodes.size() - 1).variations.add(currentLine);
                }

            } else {
                // parseMove returns the first index after the move, and subtracting one lets i++
                // land there.
                y = parseMove(i) - 1;
                nodes.add(currentNode);
            }


            i = y;
        }

        // A "fen" tag is required, because requireNonNull throws when it is absent. Moves are
        // replayed from the bare SAN, since move numbers and glyphs live only in each node's
        // comment.
        Board board = new Board();
        board.loadFromFen(Objects.requireNonNull(tags.get("fen")));

        for (int i = 0; i < nodes.size(); i++) {

            fens.add(board.getFen());

            MoveList game = new MoveList(board.getFen());

            game.loadFromSan(nodes.get(i).move);

            board.doMove(game.get(0));
            games.add(game);
        }

        board.clear();
    }



    /**
     * Builds currentNode from the move starting at index i and returns the index just past the
     * move and its NAG tokens. A move-number token, meaning one containing '.', becomes the
     * prefix. A '#' in the SAN moves to the suffix, and each following '$' token appends its
     * glyph, with unlisted codes shown as '*'. Example: '12.' 'Nf3' '$1' gives prefix '12.', move
     * 'Nf3', suffix '!' and comment '12.' + white knight figure + 'f3!'.
     */
    public final int parseMove(int i) {
        currentNode = new MoveNode();

        if (tokens.get(i).contains(".")) {
            currentNode.prefix = tokens.get(i);
            i++;
        }

        currentNode.move = tokens.get(i);

        if (currentNode.move.contains("#")) {
            currentNode.move = currentNode.move.replace("#", "");
            currentNode.suffix = "#";
        }

        i++;

        //Append annotation glyphs for NAG tokens
        while (i < tokens.size() && tokens.get(i).startsWith("$")) {
            String glyph;

            switch (tokens.get(i)) {
                case "#":
                    glyph = "#";
                    break;
                case "$1":
                    glyph = "!";
                    break;
                case "$2":
                    glyph = "?";
                    break;
                case "$3":
                    glyph = "!!";
                    break;
                case "$4":
                    glyph = "??";
                    break;
                case "$5":
                    glyph = "!?";
                    break;
                case "$6":
                    glyph = "?!";
                    break;
                case "$10":
                case "$11":
                    glyph = " =";
                    break;
                case "$18":
                    glyph = " +-";
                    break;
                case "$19":
                    glyph = " -+";
                    break;
                case "$22":
                case "$23":
                    glyph = "zz";
                    break;
                default:
                    glyph = "*";
                    break;
            }

            currentNode.suffix = currentNode.suffix.concat(glyph);
            i++;
        }

        // The side is white only when a move number without '...' precedes the move, so an
        // unnumbered move such as e5 in '1. e4 e5' counts as black.
        String side = !currentNode.prefix.equals("") && !currentNode.prefix.contains("...") ? "w" : "b";

        //Replace the piece letter with its chess figure
        String move = currentNode.move;
        String text;

        if (side.equals("w")) {
            String figure;

            // A piece letter is replaced by the side's figure, while a pawn move keeps its whole
            // text with the pawn figure in front, so 'e4' becomes pawn figure + 'e4'.
            switch (move.substring(0, 1)) {
                case "N":
                    move = move.substring(1);
                    figure = "\u2658";
                    break;
                case "B":
                    move = move.substring(1);
                    figure = "\u2657";
                    break;
                case "R":
                    move = move.substring(1);
                    figure = "\u2656";
                    break;
                case "Q":
                    move = move.substring(1);
                    figure = "\u2655";
                    break;
                case "K":
                    move = move.substring(1);
                    figure = "\u2654";
                    break;
                default:
                    figure = "\u2659";
                    break;
            }

            text = figure.concat(move);
        } else if (!side.equals("b")) {
            text = "***";
        } else {
            String figure;

            switch (move.substring(0, 1)) {
                case "N":
                    move = move.substring(1);
                    figure = "\u265e";
                    break;
                case "B":
                    move = move.substring(1);
                    figure = "\u265d";
                    break;
                case "R":
                    move = move.substring(1);
                    figure = "\u265c";
                    break;
                case "Q":
                    move = move.substring(1);
                    figure = "\u265b";
                    break;
                case "K":
                    move = move.substring(1);
                    figure = "\u265a";
                    break;
                default:
                    figure = "\u265f";
                    break;
            }

            text = figure.concat(move);
        }

        currentNode.comment = currentNode.prefix.concat(text).concat(currentNode.suffix);

        return i;
    }


    /**
     * Keys were lowercased when stored, so callers must pass lowercase names such as "fen"; a tag
     * that is absent yields an empty string.
     */
    public static String getHeader(String value) {
        try {
            if (tags.containsKey(value)) {
                return Objects.requireNonNull(tags.get(value));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }


    /**
     * Removes the first variation at main-line node index that ArrayList.equals matches to
     * current. The break is needed because continuing a for-each after a removal throws
     * ConcurrentModificationException.
     */
    public void removeVariation(ArrayList<MoveNode> current, int index) {

        for (ArrayList<MoveNode> v : nodes.get(index).variations) {
            if (v.equals(current)) {
                nodes.get(index).variations.remove(v);
                break;
            }
        }

    }


    /**
     * Reads study_base_time/t<prefix>.txt line by line. For id '3_2', collecting starts after the
     * line ending in '*****2' and stops at the next line containing '*****'. Tag lines go to tags,
     * and other non-blank lines are joined with spaces. If no start marker matches, null is
     * returned.
     */
    public final StringBuilder loadTimeStudy(String studyID) throws IOException {
        String prefix = studyID.substring(0, studyID.indexOf("_"));
        String suffix = studyID.substring(studyID.indexOf("_") + 1);


        StringBuilder moves = null;

        InputStream is = context.getAssets().open("study_base_time/t".concat(prefix).concat(".txt"));
        Scanner s = new Scanner(is).useDelimiter("\\n");
        String str;
        while (s.hasNext()) {

            str = s.next().trim();



            // This is tested before the start-marker check below; in the reverse order the start
            // line, which also contains '*****', would end the study at once.
            if (moves != null && str.contains("*****")) {//Next study reached
                is.close();
                return moves;
            }



            if (moves != null) {

                if (str.startsWith("\ufeff")) {//Strip byte order mark
                    str = str.substring(1);
                }




                if (str.startsWith("[") && str.endsWith("\"]")) {

                    // For '[FEN "x"]' the tag runs from after '[' to one character before the
                    // first quote, dropping the separating space, and the value lies between the
                    // first and last quote.
                    String tag = str.substring(str.indexOf("[") + 1, str.indexOf("\"") - 1);
                    String value = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));

                    // tags is static; it is cleared where the study's collecting starts, so no
                    // key of an earlier load remains.
                    tags.put(tag.toLowerCase().trim(), value.trim());

                } else {

                    if (!str.trim().equals("")) {
                        moves.append(str).append(" ");
                    }

                }

            }

            if (str.endsWith("*****".concat(suffix))) {
                moves = new StringBuilder();
                tags.clear();
            }

        }

        is.close();
        return moves;
    }


    /**
     * Reads study_base_author/<prefix>.pgn and returns the movetext of the game whose '[Event '
     * line is the suffix-th in the file. That Event line only opens collecting, because the check
     * at the bottom runs after the line has been handled, so it is not stored as a tag.
     */
    public final StringBuilder loadAuthorStudy(String studyID) throws IOException {

        if (studyID.equals("")) {
            return loadTimeStudy("1_1");
        }

        StringBuilder moves = null;

        String prefix = studyID.substring(0, studyID.indexOf("_"));
        String suffix = studyID.substring(studyID.indexOf("_") + 1);

        InputStream input = context.getAssets().open("study_base_author/".concat(prefix).concat(".pgn"));

        Scanner s = new Scanner(input).useDelimiter("\\n");
        String str;

        int count = 0;

        while (s.hasNext()) {

            str = s.next().trim();

            if(str.startsWith("[Event ")){
                count++;
            }


            if (moves != null && str.startsWith("[Event ")) {//Next study reached

                input.close();

                return moves;
            }



            if (moves != null) {

                if (str.startsWith("\ufeff")) {//Strip byte order mark
                    str = str.substring(1);
                }

                if (str.startsWith("[") && str.endsWith("\"]")) {

                    String tag = str.substring(str.indexOf("[") + 1, str.indexOf("\"") - 1);
                    String value = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));

                    tags.put(tag.toLowerCase().trim(), value.trim());

                } else {

                    if (!str.trim().equals("")) {
                        moves.append(str).append(" ");
                    }
                }

            }



            if (count == Integer.parseInt(suffix) && moves == null) {
                moves = new StringBuilder();
                tags.clear();
            }

        }

        input.close();

        // For 'abc_9' in a file with five games, the id is rewritten to 'abc_1' in preferences and
        // the first game is loaded instead.
        if(Integer.parseInt(suffix) > count){//Study number past the end of the file, fall back to the first study
            Prefs.putPref("data_study_id", prefix.concat("_").concat("1"));
            return loadAuthorStudy(prefix.concat("_").concat("1"));
        }

        return moves;
    }

    /**
     * Returns the variation at node index whose first move, replayed from fens.get(index), equals
     * m; it returns null when nothing matches or the node has no variations.
     */
    public ArrayList<MoveNode> findVariation(int index, Move m) {

        if(nodes.get(index).variations.size() == 0)
            return null;

        MoveList drill = new MoveList(fens.get(index));

        for (ArrayList<MoveNode> v : nodes.get(index).variations) {
            drill.loadFromSan(v.get(0).move);


            if(drill.get(0).equals(m)){
                return v;
            }
        }
        return null;
    }
}
