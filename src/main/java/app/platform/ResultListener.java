/*
 * Callback that is handed a SignInResult.
 */
package app.platform;

import app.common.SignInResult;

public interface ResultListener {
    void onResult(SignInResult signInResult);
}
