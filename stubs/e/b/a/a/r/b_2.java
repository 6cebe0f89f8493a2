// Stand-in for the chess library's error for SAN that cannot be converted.
package e.b.a.a.r;

public class b_2 extends RuntimeException {

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
