package talvator.GRGBuilder;

/**
 * Filter which decrements the message counter after the base filter has processed the message
 */
public class CounterDecrementFilter extends MessageFilter {

    public CounterDecrementFilter(MessageChain chain) {
        super(chain);
    }

    @Override
    public void process(Message message) {
        super.process(message);
        // Decremented after base processing, so the base filter sees the incoming counter value.
        message.counter--;
    }
}
