// Stand-in for the chess library's error for SAN that cannot be converted.
package com.github.bhlangonijr.chesslib.move;

public class MoveConversionException extends RuntimeException {

    public MoveConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
