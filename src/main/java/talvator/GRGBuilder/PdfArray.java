package talvator.GRGBuilder;

import java.util.ArrayList;

/**
 * A PDF array of objects.
 */
public class PdfArray extends ArrayList<PdfObject> implements PdfObject {
}
