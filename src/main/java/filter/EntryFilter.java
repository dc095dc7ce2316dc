package filter;

/** Chooses archive entries; listing applies its own suffix filter and takes none of these yet. */
public interface EntryFilter {
}
