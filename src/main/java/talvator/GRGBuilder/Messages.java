package talvator.GRGBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Message texts by key; an unknown key stands for itself.
 */
public class Messages {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("awt.4B", "Iterator out of bounds");
        TEXTS.put("lzw.flavour.not.supported", "LZW flavour not supported.");
    }

    public static String getString(String key) {
        String text = TEXTS.get(key);
        return text == null ? key : text;
    }

    // Fills {0}, {1}, ... in the text with the given values.
    public static String compose(String key, Object... values) {
        String text = getString(key);
        for (int i = 0; i < values.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(values[i]));
        }
        return text;
    }
}
