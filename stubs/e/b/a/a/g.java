// Stand-in for the chess library's castling data: the four king moves and the squares they pass.
package e.b.a.a;

import e.b.a.a.r.a;

import io.github.wolfraam.chessgame.board.Side;

public final class g {
    public static final a a = new a("e1c1", Side.WHITE);
    public static final a b = new a("e1g1", Side.WHITE);
    public static final a c = new a("e8c8", Side.BLACK);
    public static final a d = new a("e8g8", Side.BLACK);

    public static final p i = p.C1, j = p.D1, k = p.F1, l_2 = p.G1,
            m = p.C8, n = p.D8, o = p.F8, p_3 = p.G8;
}
