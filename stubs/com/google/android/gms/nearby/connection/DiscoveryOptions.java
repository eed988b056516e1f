/* Stand-in for Google Play services (not available from a package registry): options for
 * ConnectionsClient.startDiscovery; only the strategy. */
package com.google.android.gms.nearby.connection;

/**
 * Options for {@link ConnectionsClient#startDiscovery}: the {@link Strategy} to use.
 */
public final class DiscoveryOptions {

    private final Strategy strategy;

    private DiscoveryOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    /**
     * Builds the options; a strategy must be set.
     */
    public static final class Builder {

        private Strategy strategy;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public DiscoveryOptions build() {
            if (strategy == null) {
                throw new IllegalStateException("no strategy set for discovery");
            }
            return new DiscoveryOptions(strategy);
        }
    }
}
