package net.obdefen.util.string;

/**
 * String checks for typed input.
 */
public class StringUtil {

    /*数字のみかどうか*/
    public static boolean isNumber(String str) {
        // Only the digits 0-9, at least one: callers parse the same text with Integer.parseInt.
        return str != null && str.matches("[0-9]+");
    }
}
