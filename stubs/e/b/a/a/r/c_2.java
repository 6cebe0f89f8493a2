// Stand-in for the chess library's error for failed move generation.
package e.b.a.a.r;

public class c_2 extends Exception {

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }
}
