package talvator.GRGBuilder;

public interface ActionCallback {
    void clear();

    void accept(Event event);

    /**
     * Rejection takes a node, while acceptance takes an event.
     */
    void reject(BaseNode node);
}
