// Stand-in for the Chromium LibraryLoader of the Mars engine: there is no native library to load.
package jp.welvimex.chromium.base.library_loader;

public final class LibraryLoader {
    private static final LibraryLoader INSTANCE = new LibraryLoader();

    public static LibraryLoader getInstance() {
        return INSTANCE;
    }

    public void ensureInitialized(int processType) throws ProcessInitException {
    }
}
