// Stand-in for the chess library's variant type.
package e.b.a.a.q;

public enum b_2 {
    NORMAL
}
