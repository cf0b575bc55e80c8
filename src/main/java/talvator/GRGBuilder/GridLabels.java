/*
 * Turns a positive integer into a label in bijective base 24, where each digit selects a letter
 * offset from a fixed lowercase or uppercase start code; the uppercase variant instead uppercases
 * the lowercase label.
 */
package talvator.GRGBuilder;

/**
 * Class for conversion of positive integers to Greek letter labels.
 */
public class GridLabels {

    public static final String getLabel(int number){

        return getLowercaseLabel(number);
    }

    public static final String getLowercaseLabel(int number){

        return encodeLabel(number, true);
    }

    public static final String encodeLabel(int number, boolean lower){

        if (number < 1)
            return "";

        int len = 1, total = 0, codeSize = 24;

        // Finds the label length by skipping the 24 one-letter labels, then the 576 two-letter
        // ones, and so on: 24 gives one letter, 25 gives two letters of index 0.
        while (number - 1 >= total + codeSize) {
            ++len;
            total += codeSize;
            codeSize *= 24;
        }
        number -= total + 1;
        char[] letters = new char[len];
        for (int i=len-1; i>=0; --i) {
            int letter = number % 24;
            // Skip index 17 (the final sigma in lowercase)
            if (letter > 16)
                letter++;

            letters[i] = CharCodec.convert((char) (letter + (lower ? 945 : 913)));
            number /= 24;
        }
        return String.valueOf(letters);
    }

    public static final String getUppercaseLabel(int number){

        return getLowercaseLabel(number).toUpperCase();
    }
}
