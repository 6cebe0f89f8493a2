// Stand-in for the chess library's string helper: in-place replace.
package com.github.bhlangonijr.chesslib.util;

public final class StringUtil {

    /** Replaces every occurrence of target in text, in place. */
    public static void replaceAll(StringBuilder text, String target, String replacement) {
        for (int i = text.indexOf(target); i >= 0; i = text.indexOf(target, i + replacement.length())) {
            text.replace(i, i + target.length(), replacement);
        }
    }
}
