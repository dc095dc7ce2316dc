/*
 * Plain holder of engine start-up settings; native code reads the replaced-element height quirk
 * through its accessor.
 */
package jp.welvimex.android.mars.core;

public class MarsInitParams {
    public String language;
    public String dataDir;
    public String tempDir;
    public String cacheDir;
    public String fontDir;
    public String userAgent;
    public boolean replacedElementHeightQuirk;

    @AccessedByNative
    public boolean isReplacedElementHeightQuirkEnabled() {
        return replacedElementHeightQuirk;
    }
}
