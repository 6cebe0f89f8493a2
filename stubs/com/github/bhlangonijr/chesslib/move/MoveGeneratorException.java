// Stand-in for the chess library's error for failed move generation.
package com.github.bhlangonijr.chesslib.move;

public class MoveGeneratorException extends Exception {

    public MoveGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
