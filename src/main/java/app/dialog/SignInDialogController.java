package app.dialog;

import app.client.SignInClient;
import app.client.ThreadChecks;
import app.common.SignInResult;
import app.ipc.SignInTask;
import app.platform.LevelSource;
import app.session.ClientSession;
import app.session.SessionKey;
import app.session.SessionRegistry;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.S_2;

import com.google.android.material.slider.Slider;

/**
 * The Object fields change type with the method used: owner is a Slider or a title String, host a
 * DialogInputConfig or a SessionRegistry. Set them up for the methods you call.
 */
public final class SignInDialogController implements SignInClient {
    public Object owner;
    public Object message;
    public Object positiveText;
    public Object negativeText;
    public Object host;
    public boolean cancelable;

    public SignInDialogController() {
        this.cancelable = true;
    }

    /**
     * The argument is ignored, and cancelable stays false here, unlike the no-argument
     * constructor.
     */
    public SignInDialogController(int i) {
    }

    /**
     * With valueTo 10 and reversed, 3 maps to 8 and 1 maps to 10. This gives max + 1 - value.
     */
    public final int toSliderIndex(float value) {
        Slider slider = (Slider) this.owner;
        float valueTo = slider.getValueTo();
        int maxIndex = (int) valueTo;
        boolean reversed = this.cancelable;
        if (reversed) {
            // Mirror the value; the offset makes exact halves round down
            value = (maxIndex - value) + 0.999999f;
        }
        // Result stays between 1 and maxIndex. If maxIndex is below 1, maxIndex itself is
        // returned.
        return Math.min(Math.max(Math.round(value), 1), maxIndex);
    }

    public final void showDialog(String requestKey, S_2 manager, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putCharSequence("TITLE", (String) this.owner);
        bundle2.putCharSequence("MESSAGE", (String) this.message);
        bundle2.putCharSequence("POSITIVE_TEXT", (String) this.positiveText);
        bundle2.putCharSequence("NEGATIVE_TEXT", (String) this.negativeText);
        bundle2.putCharSequence("NEUTRAL_TEXT", null);
        bundle2.putCharSequenceArray("ITEM_TEXTS", null);
        bundle2.putInt("ICON_RES_ID", -1);
        bundle2.putSerializable("PROMPT", (DialogInputConfig) this.host);
        Bundle bundle3 = new Bundle();
        // The dialog may not exist yet, so the flag is also kept on the fragment.
        boolean isCancelable = this.cancelable;
        bundle3.putBoolean("CANCELABLE", isCancelable);
        bundle3.putBoolean("CANCELABLE_ON_TOUCH_OUTSIDE", true);
        Bundle bundle4 = new Bundle();
        bundle4.putString("REQUEST_KEY", requestKey);
        bundle4.putBundle("PAYLOAD", bundle);
        bundle4.putBundle("DEFAULT_UI", bundle2);
        bundle4.putBundle("OPTIONS", bundle3);
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.cancelable = isCancelable;
        Dialog dialog = messageDialogFragment.dialog;
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
        // Arguments go in before show() so the fragment can read them when it builds.
        messageDialogFragment.setArguments(bundle4);
        // The tag comes from requestKey, so each request key gets its own fragment tag.
        messageDialogFragment.show(manager, MessagingUtils.classPrefixed(requestKey));
    }

    @Override
    public final void scheduleSignIn(SignInResult signInResult) {
        // Posted to the registry handler instead of run here.
        SignInTask signInTask = new SignInTask(5, this, signInResult, false);
        SessionRegistry sessionRegistry = (SessionRegistry) this.host;
        sessionRegistry.handler.post(signInTask);
    }

    public final void handleSignInFailure(SignInResult signInResult) {
        // With no session for the key, nothing happens.
        ClientSession clientSession = (ClientSession) ((SessionRegistry) this.host).sessions.get((SessionKey) this.message);
        if (clientSession != null) {
            // Must run on the session manager's handler thread.
            ThreadChecks.checkHandlerThread(clientSession.manager.handler);
            LevelSource service = clientSession.client;
            String concat = service.getClass().getName().concat(" with ");
            String valueOf = String.valueOf(signInResult);
            ((com.google.android.gms.common.internal.a_2) service).d(new StringBuilder(concat.length() + 19 + valueOf.length()).append("onSignInFailed for ").append(service.getClass().getName()).append(" with ").append(valueOf).toString());
            clientSession.onFailed(signInResult, null);
        }
    }
}
