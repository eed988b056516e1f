/* Stand-in for Google Play services (not available from a package registry): options for
 * ConnectionsClient.startAdvertising; only the strategy. */
package com.google.android.gms.nearby.connection;

/**
 * Options for {@link ConnectionsClient#startAdvertising}: the {@link Strategy} to use.
 */
public final class AdvertisingOptions {

    private final Strategy strategy;

    private AdvertisingOptions(Strategy strategy) {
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

        public AdvertisingOptions build() {
            if (strategy == null) {
                throw new IllegalStateException("no strategy set for advertising");
            }
            return new AdvertisingOptions(strategy);
        }
    }
}
