package talvator.GRGBuilder;

/**
 * A message passed along a chain; counter is the number of hops it may still make.
 */
public class Message {
    public int counter;

    public Message(int counter) {
        this.counter = counter;
    }
}
