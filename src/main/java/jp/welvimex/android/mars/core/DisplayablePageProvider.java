/*
 * Native code calls this to ask for a limit page for display and a fallback page.
 */
package jp.welvimex.android.mars.core;

@AccessedByNative
public interface DisplayablePageProvider {
    int getDisplayableLimitPage();

    int getFallbackPage();
}
