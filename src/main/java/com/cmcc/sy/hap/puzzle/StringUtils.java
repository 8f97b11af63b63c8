package com.cmcc.sy.hap.puzzle;

/**
 * Null-safe string helpers: a null argument never throws.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * What credentials need before the empty check: surrounding white space gone; null stays null.
     */
    public static String normalize(String str) {
        return str == null ? null : str.strip();
    }

    public static boolean startsWith(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }

    /**
     * Replaces every occurrence; with a null or empty text or search, the text comes back as it was.
     */
    public static String replace(String text, String search, String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    /**
     * Whether seq holds search.
     */
    public static boolean contains(CharSequence seq, CharSequence search) {
        return seq != null && search != null && seq.toString().contains(search);
    }
}
