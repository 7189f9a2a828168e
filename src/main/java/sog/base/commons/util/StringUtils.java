/*
 * Null-tolerant string helpers: a blank test, and removing or adding a given string once at the
 * end or the start.
 */
package sog.base.commons.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        // A string of only whitespace counts as blank, because trim reduces it to empty.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 去掉末尾的字符, 如 ("/a/", "/") 得 "/a"
     */
    public static String removeCharacterAtEnd(String str, String character) {
        if (str != null && str.endsWith(character)) {
            // Only one occurrence is removed, so ("/a//", "/") gives "/a/".
            return str.substring(0, str.length() - character.length());
        }
        return str;
    }

    /**
     * 开头没有该字符时补上, 如 ("a", "/") 得 "/a"
     */
    public static String addCharacterAtFirst(String str, String character) {
        if (str != null && !str.startsWith(character)) {
            return character + str;
        }
        return str;
    }
}
