package changes;

/** One resolved request of a PageLoadTask: the location found (or null) and its status 1..4. */
public final class ChangeEntry {
    public final String location;
    public final int status;

    public ChangeEntry(String location, int status) {
        this.location = location;
        this.status = status;
    }
}
