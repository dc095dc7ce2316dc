// Stand-in for the Guardian DRM image decrypter (native), which can't be had: every encrypted
// image is refused.
package jp.welvimex.android.guardian.drm;

import java.io.IOException;

public final class EbgWebImage {
    private EbgWebImage() {
    }

    /** Decrypts the image file with the book key; refused, as no key can be checked here. */
    public static byte[] a(String path, int keyVersion, byte[] key, byte[] resourceKey) throws IOException {
        throw new IOException("encrypted image refused: DRM is not available");
    }
}
