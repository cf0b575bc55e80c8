package talvator.GRGBuilder;

/**
 * Receives the paths, labelled elements and images of a content stream.
 */
public interface ContentSink {
    void onStart();

    void forceLevel(int layer);

    void drawPath(PathOp pathOp);

    void collectEntries(MapElement mapElement);

    PathBuilder prepareResult(StyleInfo styleInfo);

    void onEnd();

    void drawImage(ImageElement imageElement);
}
