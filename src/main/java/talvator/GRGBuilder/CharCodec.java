package talvator.GRGBuilder;

/**
 * Converts Greek letters to the codes that show them in the Symbol font, where alpha is 'a'.
 * Anything else becomes a space.
 */
public class CharCodec {
    private static final String GREEK = "\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c2\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9";
    private static final String SYMBOL = "abgdezhqiklmnxoprVstufcyw";

    public static char convert(char c) {
        int index = GREEK.indexOf(Character.toLowerCase(c));
        if (index < 0) {
            return ' ';
        }
        char symbol = SYMBOL.charAt(index);
        return Character.isUpperCase(c) ? Character.toUpperCase(symbol) : symbol;
    }
}
