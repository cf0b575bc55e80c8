/*
 * Declares a single method that maps a float factor to an interpolated float.
 */
package talvator.GRGBuilder;

public interface Easing
{
	public abstract float getInterpolation(float factor);
}
