/*
 * One move with its comment, prefix, suffix and nested variation lines.
 */
package app.board;

import java.util.ArrayList;

public class MoveNode {
    public String move,
            comment;
    public String prefix = "",
            suffix = "";
    public ArrayList<ArrayList<MoveNode>> variations = new ArrayList<>();
}
