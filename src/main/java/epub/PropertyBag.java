package epub;

/** The properties of a spine item that is kept out of the reading order (linear="no"). */
public final class PropertyBag {
    public final String properties;

    public PropertyBag(String properties) {
        this.properties = properties;
    }
}
