/*
 * Shows a guide dialog with a draw-overlay help image, a message and one OK button. The
 * constructor resolves both strings up front. onCreate inflates the layout and finds the views,
 * and onAttachedToWindow then fills them and wires the button, so it relies on onCreate having run
 * first. Pressing OK notifies the callback, if one is set, and then dismisses.
 */
package lib.wordbit.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.wordbit.BaseDialog;
import lib.wordbit.R;
import lib.wordbit.ThemeColors;

class DrawOverlayGuideDialog extends BaseDialog {
    private DialogManager.DialogCallback listener;
    private ImageView imageOverlayImage;
    private String title;
    private String buttonText;

    /**
     * When true, the back key is swallowed and the dialog can only be left through OK.
     */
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
        setContentView(R.layout.dialog_use_lock_screen);

        imageOverlayImage = findViewById(R.id.img_help_draw_overlay);
        textDes = findViewById(R.id.text_des);
        buttonOk = findViewById(R.id.button_ok);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This class shares its layout with the hint dialog and is the variant that keeps the
        // image shown.
        imageOverlayImage.setVisibility(View.VISIBLE);
        textDes.setText(title);
        buttonOk.setText(buttonText);

        bindOkClick();

        bindButtonStyle();
    }

    public DrawOverlayGuideDialog(int titleResId, int buttonTextResId, boolean backDisabled, DialogManager.DialogCallback listener) {
        // Strings are read once here, so the dialog shows the text as it resolved at construction
        // time.
        this.title = getContext().getText(titleResId).toString();
        this.buttonText = getContext().getText(buttonTextResId).toString();

        this.backDisabled = backDisabled;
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

    private void bindButtonStyle() {
        ThemeColors.applyViewStyle(buttonOk);
    }
}
