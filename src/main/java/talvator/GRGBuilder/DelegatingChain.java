package talvator.GRGBuilder;

/**
 * Chain which delegates its name to an existing chain
 */
public class DelegatingChain extends BaseChain implements Chain {

    private final Chain delegate;

    public DelegatingChain(Chain delegate,
            ChainFilter... extraFilters) {
        super(delegate, extraFilters);
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        // The name is read from the delegate on each call, not stored.
        return delegate.getName();
    }
}
