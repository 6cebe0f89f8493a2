// Stand-in for the chess library's bitboard helper.
package e.b.a.a.q;

import e.b.a.a.p;

public final class a {

    /** The square as a bitboard. */
    public static long d(p square) {
        return 1L << square.ordinal();
    }
}
