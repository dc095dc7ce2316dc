package app.preferences.ui;

/**
 * Hands a listener its owner: the slider's change listener reads the bottom menu from it.
 */
public final class ResultConsumer {
    public final Object owner;

    public ResultConsumer(Object owner) {
        this.owner = owner;
    }
}
