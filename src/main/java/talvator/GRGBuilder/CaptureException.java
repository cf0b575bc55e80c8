/*
 * Unchecked exception type, created with or without a detail message, so callers need not declare
 * it.
 */
package talvator.GRGBuilder;

public class CaptureException extends RuntimeException
{
	private static final long serialVersionUID = -5158084205220481094L;

	public CaptureException() {
		super();
	}

	public CaptureException(String message) {
		super(message);
	}
}
