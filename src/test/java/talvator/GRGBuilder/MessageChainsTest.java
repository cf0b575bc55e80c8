/*
 * Checks that the counter filter lets the chain record a message's counter before lowering it.
 * Also checks that a delegating chain reads its name and filters from its base on each call.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MessageChainsTest {

    @Test
    public void counterDropsAfterTheChainHasSeenIt() {
        MessageChain chain = new MessageChain();
        Message message = new Message(3);
        new CounterDecrementFilter(chain).process(message);
        // The chain recorded 3, the value from before the decrement.
        assertEquals(2, message.counter);
        assertEquals(Collections.singletonList(3), chain.getCounters());
    }

    @Test
    public void delegatingChainFollowsItsDelegate() {
        String[] name = {"first"};
        ChainFilter own = new ChainFilter() { }, extra = new ChainFilter() { };
        BaseChain base = new BaseChain(null, own) {
            @Override
            public String getName() {
                return name[0];
            }
        };
        DelegatingChain chain = new DelegatingChain(base, extra);
        name[0] = "second";
        // The name set after construction still shows, so it is read from the base on each call;
        // the base's filters come before the extra one.
        assertEquals("second", chain.getName());
        assertEquals(Arrays.asList(own, extra), chain.getFilters());
    }
}
