package talvator.GRGBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the messages its filters pass on and keeps the counter each had on arrival.
 */
public class MessageChain {
    private final List<Integer> counters = new ArrayList<>();

    public void deliver(Message message) {
        counters.add(message.counter);
    }

    public List<Integer> getCounters() {
        return counters;
    }
}
