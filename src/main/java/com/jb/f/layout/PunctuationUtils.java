/*
 * Static character tests: the set checks scan a fixed char array with ==, and the class checks
 * cover ASCII ranges only.
 */
package com.jb.f.layout;

public class PunctuationUtils {
    /**
     * Mixes ASCII marks with entries written as hex code points; a repeated entry does not change
     * any result.
     */
    private static char[] punctuation = {',', 0xff0c, '.', 0x3002, 0xff1b, ';', 0xff1a,
            ':', '!', 0xff01, 0x3001, '\'', '.', '-', '?',
            0xff1f, 0x201d, 0x300b, '>', ')', '}' , '"', 0x3011, 0xff09, 0x300d, 0x300f
    };

    private static char[] dashesAndQuotes = new char[] {'-', '\''};

    private static char[] openingBrackets = new char[] {
        0x300a, 0x201c, '<', '(', '{', '[', 0xff08, 0x2018, 0x300c, 0x300e
    };

    /**
     * Besides ASCII closers such as ')' and ']', this set also holds ASCII commas, periods,
     * semicolons, colons, and exclamation and question marks.
     */
    private static char[] closingBrackets = new char[] {
        ',', 0xff0c, '.', 0x3002, 0xff1b, ';', 0xff1a, ':', '!', 0xff01, 0x3001, '.', '?',
        0xff1f, 0x201d, 0x300b, '>', ')', '}', ']', 0xff09, 0x2019, 0x300d, 0x300f
    };

    private static char[] spaces = new char[] {
            ' ', 0x3000
    };

    public static boolean isPunctuation(char ch) {
        for (char c : punctuation) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOpeningBracket(char ch) {
        for (char c : openingBrackets) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    public static boolean isClosingBracket(char ch) {
        for (char c : closingBrackets) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    //assume the dashes are -, \'
    public static boolean isDashOrQuote(char ch) {
        for (char c : dashesAndQuotes) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the two listed characters count, so a tab or newline returns false.
     */
    public static boolean isSpace(char ch) {
        for (char c : spaces) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the character class: 1 for letter, 2 for digits; 0 others 
     */
    public static byte getCharClass(char ch) {
        if (isLetter(ch)) {
            return 1;
        } else if (isDigit(ch)) {
            return 2;
        }

        return 0;
    }

    public static boolean isLetter(char ch) {
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z');
    }

    public static boolean isDigit(char ch) {
        return ('0' <= ch && ch <= '9');
    }
}
