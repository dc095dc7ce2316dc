package app.reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "crypto" object of a book manifest: encryptionMode 0 for plain pages, 1 for pages that must
 * be decrypted with keyParams. Older manifests have none, which means plain pages.
 */
public final class CryptoInfo {
    public final int encryptionMode;
    public final CryptoParams keyParams;

    public CryptoInfo(JSONObject crypto) throws JSONException {
        if (crypto == null) {
            this.encryptionMode = 0;
            this.keyParams = null;
            return;
        }
        this.encryptionMode = crypto.getInt("encryption_mode");
        this.keyParams = crypto.has("key") ? new CryptoParams(crypto.getInt("key_version"), crypto.getString("key")) : null;
    }
}
