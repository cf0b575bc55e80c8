package talvator.GRGBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chain whose filters are those of its parent chain, when that has any, then its own.
 */
public abstract class BaseChain implements Chain {
    private final List<ChainFilter> filters = new ArrayList<>();

    protected BaseChain(Chain parent, ChainFilter... filters) {
        if (parent instanceof BaseChain) {
            this.filters.addAll(((BaseChain) parent).getFilters());
        }
        this.filters.addAll(Arrays.asList(filters));
    }

    public List<ChainFilter> getFilters() {
        return filters;
    }
}
