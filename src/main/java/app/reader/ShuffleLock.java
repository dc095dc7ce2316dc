package app.reader;

/** Serializes the building of tile orders. */
final class ShuffleLock {
    private ShuffleLock() {
    }
}
