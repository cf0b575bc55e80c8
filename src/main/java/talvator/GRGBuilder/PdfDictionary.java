package talvator.GRGBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A PDF dictionary: values by name, in the order they were first put.
 */
public class PdfDictionary implements PdfObject {
    private final Map<PdfName, PdfObject> entries = new LinkedHashMap<>();

    public PdfDictionary() {
    }

    // The given name is stored under /Type.
    public PdfDictionary(PdfName type) {
        put(PdfName.Type, type);
    }

    public void put(PdfName key, PdfObject value) {
        entries.put(key, value);
    }

    public PdfObject get(PdfName key) {
        return entries.get(key);
    }
}
