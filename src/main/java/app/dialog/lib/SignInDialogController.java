/*
 * Routes sign-in results for a session registry through the registry's handler. One method posts a
 * task that carries the result onto that handler; the other looks up the client session for this
 * controller's key and reports a failure to it.
 */
package app.dialog.lib;

import app.client.SignInClient;
import app.client.ThreadChecks;
import app.common.SignInResult;
import app.ipc.SignInTask;
import app.platform.LevelSource;
import app.session.ClientSession;
import app.session.SessionKey;
import app.session.SessionRegistry;
import android.app.Dialog;
import androidx.fragment.app.S_2;

/**
 * The parts of app.dialog.SignInDialogController that copy the GMS GoogleApiManager sign-in internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class SignInDialogController {
    /**
     * Posts instead of acting inline, so the result is handled later on the registry's handler
     * thread.
     */
    @Override
    public final void scheduleSignIn(SignInResult signInResult) {
        SignInTask signInTask = new SignInTask(5, this, signInResult, false);
        SessionRegistry sessionRegistry = (SessionRegistry) this.host;
        sessionRegistry.handler.post(signInTask);
    }

    /**
     * Looks up the session stored under this.message; with no session for that key the failure is
     * dropped. Otherwise it checks that it runs on the session manager's handler thread, sends the
     * client a text naming the client class and the result, and calls onFailed with a null second
     * argument.
     */
    public final void handleSignInFailure(SignInResult signInResult) {
        ClientSession clientSession = (ClientSession) ((SessionRegistry) this.host).sessions.get((SessionKey) this.message);
        if (clientSession != null) {
            ThreadChecks.checkHandlerThread(clientSession.manager.handler);
            LevelSource service = clientSession.client;
            String concat = service.getClass().getName().concat(" with ");
            // The builder's capacity adds 19 for the length of "onSignInFailed for ".
            String valueOf = String.valueOf(signInResult);
            ((com.google.android.gms.common.internal.a_2) service).d(new StringBuilder(concat.length() + 19 + valueOf.length()).append("onSignInFailed for ").append(service.getClass().getName()).append(" with ").append(valueOf).toString());
            clientSession.onFailed(signInResult, null);
        }
    }
}
