/*
 * Shows a confirm dialog with an icon, a title, a message and Cancel/OK buttons, styled from
 * ThemeColors. The constructor loads the icon drawable and the message text at once but keeps the
 * title and button labels as resource ids. bindContent resolves those ids through setText(int)
 * once the view is attached. onCreate must run first to find the views; onAttachedToWindow then
 * binds content, clicks and theme in that order.
 */
package lib.wordbit.dialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.wordbit.BaseDialog;
import lib.wordbit.R;
import lib.wordbit.ThemeColors;

class TwoButtonDialog extends BaseDialog {
    
    private LinearLayout linearBg;
    private LinearLayout linearTitle;
    private ImageView imageTitle;
    private TextView textTitle;
    private TextView textDes;
    private Button buttonCancel;
    private Button buttonOk;

    private Drawable icon;
    private int titleResId;
    private String message;
    /**
     * Kept as resource ids rather than strings; TextView.setText(int) looks them up when
     * bindContent runs.
     */
    private int cancelTextResId;
    private int okTextResId;

    private DialogManager.DialogCallback listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_2_button);

        linearBg = findViewById(R.id.bg);
        linearTitle = findViewById(R.id.layout_title);
        imageTitle = findViewById(R.id.icon_title);
        textTitle = findViewById(R.id.text_title);
        textDes = findViewById(R.id.text_des);
        buttonCancel = findViewById(R.id.button_cancel);
        buttonOk = findViewById(R.id.button_ok);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindContent();
        bindClicks();

        applyTheme();
    }

    public TwoButtonDialog(int iconResId, int titleResId, int messageResId, int okTextResId, int cancelTextResId, DialogManager.DialogCallback listener) {
        Resources res = getContext().getResources();
        this.icon = res.getDrawable(iconResId);
        this.titleResId = titleResId;
        this.message = getContext().getResources().getText(messageResId).toString();
        this.cancelTextResId = cancelTextResId;
        this.okTextResId = okTextResId;
        this.listener = listener;
    }

    private void bindContent() {
        imageTitle.setImageDrawable(icon);
        textTitle.setText(titleResId);
        textDes.setText(message);
        // The constructor takes okTextResId before cancelTextResId, and each id still lands on its
        // matching button here.
        buttonCancel.setText(cancelTextResId);
        buttonOk.setText(okTextResId);

    }

    private void bindClicks() {
        // Cancel never calls the callback, so callers are told only when OK is pressed.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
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

    private void applyTheme() {
        // Colors are read from ThemeColors on each attach, so the dialog follows the theme that is
        // current when it is shown.
        linearBg.setBackgroundColor(ThemeColors.getBackgroundColor());
        linearTitle.setBackgroundColor(ThemeColors.getTitleBackgroundColor());
        textDes.setTextColor(ThemeColors.getDescriptionTextColor());

        ThemeColors.applyButtonStyle(buttonOk);
        ThemeColors.applyButtonStyle(buttonCancel);
    }
}
