/*
 * Declares a map interaction handler that attaches items, switches active state, visibility and
 * mode, opens, resets and closes, and checks bounds.
 */
package talvator.GRGBuilder;

/**
 * Interface to describe a handler for map interactions
 */
public interface MapInteractionHandler extends InteractionHandler {

    boolean attach(InteractionItem item);

    boolean isActive();

    boolean setActive(boolean active);

    void open();

    void reset();

    boolean setVisible(boolean visible);

    void close();

    boolean isInBounds(float x, float y, float width, float height);

    void setMode(int arrowdraw);
}
