// Stand-in for the Chromium ProcessInitException of the Mars engine.
package jp.welvimex.chromium.base.library_loader;

public class ProcessInitException extends Exception {
    public ProcessInitException(String message) {
        super(message);
    }
}
