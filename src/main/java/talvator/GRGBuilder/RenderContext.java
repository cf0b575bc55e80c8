package talvator.GRGBuilder;

/**
 * What a content stream is drawn into: its dictionary, its resources and a canvas.
 */
public class RenderContext {
    private final PdfDictionary dictionary;
    private final PdfResources resources;
    private final Canvas canvas = new Canvas();

    public RenderContext(PdfDictionary dictionary, PdfResources resources) {
        this.dictionary = dictionary;
        this.resources = resources;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Writes content-stream operators.
     */
    public class Canvas {
        private final StringBuilder content = new StringBuilder();

        // Draws the image through the matrix a b c d e f; inline images are drawn the same way.
        public void addImage(PdfImage image, float a, float b, float c, float d, float e, float f,
                boolean inline) {
            content.append("q ").append(a).append(' ').append(b).append(' ').append(c).append(' ')
                    .append(d).append(' ').append(e).append(' ').append(f).append(" cm ")
                    .append(resources.addImage(image)).append(" Do Q\n");
        }

        public String getContent() {
            return content.toString();
        }
    }
}
