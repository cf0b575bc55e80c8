package talvator.GRGBuilder;

/**
 * Formats list numbers as Greek labels.
 */
public class LabelFormatter {
    public static String format(int number, boolean lower) {
        return GridLabels.encodeLabel(number, lower);
    }
}
