package talvator.GRGBuilder;

import java.util.List;

/**
 * Turns the paths and images a ContentRenderer receives into results; supplied by its caller.
 */
public interface ResultFactory {
    PathBuilder buildFillResult(PathBuilder path, SourceItem sourceItem, float offsetX, int index,
            int colorIndex, float offsetY, StrokeStyle stroke);

    PathBuilder buildStrokeResult(PathBuilder path, SourceItem sourceItem, int layer);

    // The regions of the image to blank out; null when they can't be found.
    List<NormalizedRegion> getRegions(ImageElement imageElement);

    boolean isDrawn(MapElement mapElement);
}
