package talvator.GRGBuilder;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A PDF document: a new one being written, or an existing file opened by path, whose document
 * info ("Title", "Keywords", ...) is read through OpenPDF.
 */
public class PdfDocument {
    private final PdfReader reader;

    public PdfDocument() {
        reader = null;
    }

    public PdfDocument(String path) throws IOException {
        reader = new PdfReader(path);
    }

    public Map<String, String> getMetadata() {
        return reader == null ? new HashMap<>() : reader.getInfo();
    }

    public void close() {
        if (reader != null) {
            reader.close();
        }
    }
}
