package talvator.GRGBuilder;

/**
 * A filter of a message chain; the base filter passes each message on to the chain.
 */
public class MessageFilter {
    private final MessageChain chain;

    public MessageFilter(MessageChain chain) {
        this.chain = chain;
    }

    public void process(Message message) {
        chain.deliver(message);
    }
}
