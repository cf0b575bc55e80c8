package talvator.GRGBuilder;

import java.io.IOException;

/**
 * Carries an IOException out of code that declares no checked exceptions.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(IOException cause) {
        super(cause);
    }
}
