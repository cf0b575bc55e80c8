package talvator.GRGBuilder;

/**
 * The resources of a content stream, kept in a dictionary: images go under /XObject.
 */
public class PdfResources {
    private static final PdfName XOBJECT = new PdfName("XObject");
    private final PdfDictionary dictionary;
    private int imageCount;

    public PdfResources(PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    // Registers the image under a new name, /Im1, /Im2, ..., and returns that name.
    PdfName addImage(PdfImage image) {
        PdfDictionary images = (PdfDictionary) dictionary.get(XOBJECT);
        if (images == null) {
            images = new PdfDictionary();
            dictionary.put(XOBJECT, images);
        }
        PdfName name = new PdfName("Im" + ++imageCount);
        images.put(name, image);
        return name;
    }
}
