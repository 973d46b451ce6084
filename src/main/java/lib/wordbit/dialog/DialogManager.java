/*
 * Each method builds one dialog from resource ids and a callback and passes it to show, which puts
 * it on screen before returning it. Callers can hold the returned dialog to dismiss it later.
 */
package lib.wordbit.dialog;

import lib.wordbit.BaseDialog;

/**
 * Callback type and the public way to open the package's dialogs, which are package-private.
 * Each show method returns the dialog it opened.
 */
public class DialogManager {

    public interface DialogCallback {
        void onOk();
    }

    public static BaseDialog showDrawOverlayGuide(int titleResId, int buttonTextResId, boolean backDisabled, DialogCallback callback) {
        return show(new DrawOverlayGuideDialog(titleResId, buttonTextResId, backDisabled, callback));
    }

    public static BaseDialog showDrawOverlayHint(int titleResId, int buttonTextResId, boolean backDisabled, DialogCallback callback) {
        return show(new DrawOverlayHintDialog(titleResId, buttonTextResId, backDisabled, callback));
    }

    public static BaseDialog showAlert(int messageResId, DialogCallback callback) {
        return show(new SingleButtonDialog(messageResId, callback));
    }

    public static BaseDialog showConfirm(int iconResId, int titleResId, int messageResId, int okTextResId, int cancelTextResId, DialogCallback callback) {
        return show(new TwoButtonDialog(iconResId, titleResId, messageResId, okTextResId, cancelTextResId, callback));
    }

    /**
     * Every show method goes through here, so showing and returning stay in one place; the dialog
     * is already visible when the caller gets it.
     */
    private static BaseDialog show(BaseDialog dialog) {
        dialog.show();
        return dialog;
    }
}
