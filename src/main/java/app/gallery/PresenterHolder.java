/*
 * Immutable wrapper holding one SignInDialogController reference given at construction.
 */
package app.gallery;

import app.dialog.SignInDialogController;

/**
 * Holder ที่ใช้เก็บ controller
 */
public final class PresenterHolder {

    public final SignInDialogController owner;

    public PresenterHolder(SignInDialogController owner) {
        this.owner = owner;
    }
}
