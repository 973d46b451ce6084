/*
 * Shows a message with a single OK button. The message is resolved from a string resource through
 * the application context in the constructor, and the button label comes from the app's "ok"
 * string. Views are found in onCreate and filled in onAttachedToWindow, which also wires the
 * button and sets its font. OK calls onOk on a non-null callback and then dismisses.
 */
package lib.wordbit.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.page.core.BaseApplication2;
import lib.page.core.font.FontHelper;
import lib.wordbit.BaseDialog;
import lib.wordbit.R;

class SingleButtonDialog extends BaseDialog {
    private DialogManager.DialogCallback listener;
    private String message;
    /**
     * Resolved from the application context at field initialization, before the constructor body
     * runs.
     */
    private String okText = BaseApplication2.getAppContext().getResources().getText(R.string.ok).toString();
    private Boolean backDisabled = false;

    private TextView textDes;
    private Button buttonOk;

    @Override
    public void onBackPressed() {
        if(backDisabled == false)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_1_button);
        textDes = findViewById(R.id.text_des);
        buttonOk = findViewById(R.id.button_ok);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        textDes.setText(message);
        buttonOk.setText(okText);

        // The click listener is set here, after onCreate has found the button.
        bindOkClick();

        applyFont();
    }

    public SingleButtonDialog(int messageResId, DialogManager.DialogCallback listener) {
        this.message = BaseApplication2.getAppContext().getResources().getText(messageResId).toString();
        this.listener = listener;
    }

    private void bindOkClick() {
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });
    }

    private void applyFont() {
        FontHelper.setAssetFont(buttonOk, "font/Quicksand-Bold.ttf");
    }
}
