package epub;

/** One manifest item of a fallback chain: its id and its path inside the container. */
public final class PathEntry {
    public final String label;
    public final String path;

    public PathEntry(String label, String path) {
        this.label = label;
        this.path = path;
    }
}
