package unnamed;

/**
 * The candy rain's pool of pickup sparkles.
 */
public final class CoinPool extends ObjectPool {
    public CoinPool(CoinSpawner spawner, int size) {
        super(size);
    }

    /**
     * Each pooled object is a fresh, hidden sparkle. The spawner is not kept.
     */
    public final Object createObject() {
        return new Coin2();
    }
}
