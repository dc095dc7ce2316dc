// Stand-in for the Chromium ContentMain of the Mars engine: there is no content process to start.
package jp.welvimex.chromium.content.app;

public final class ContentMain {
    private ContentMain() {
    }

    public static int start(boolean startServiceManagerOnly) {
        return 0;
    }
}
