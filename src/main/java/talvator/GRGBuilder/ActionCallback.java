package talvator.GRGBuilder;

public interface ActionCallback {
    void clear();

    void accept(Event event);

    /**
     * Adding takes a node, while acceptance takes an event.
     */
    void add(BaseNode node);
}
