package talvator.GRGBuilder;

/**
 * An image in a content stream, with the form it sits in; null means it is drawn on the page.
 */
public class ImageElement {
    private final ImageData imageData;
    private final PdfDictionary form;

    public ImageElement(ImageData imageData, PdfDictionary form) {
        this.imageData = imageData;
        this.form = form;
    }

    // Throws ImageDecodeException when the element holds no image data.
    public ImageData getImageData() {
        if (imageData == null) {
            throw new ImageDecodeException();
        }
        return imageData;
    }

    public PdfDictionary getForm() {
        return form;
    }
}
