/*
 * Shows a notice dialog with OK and Cancel areas and a "do not show again" check. Views are found
 * in onCreate, and click handlers and background styles are set when the dialog attaches to its
 * window. Both buttons save the hide flag through EventLogger when the box is checked. Only OK
 * calls the confirm listener before dismissing.
 */
package lib.wordbit.tts;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import lib.page.core.BaseApplication2;
import lib.wordbit.BaseDialog;
import lib.wordbit.R;
import lib.wordbit.data.store.EventLogger;

public class TtsSettingDialog extends BaseDialog {

    private OnConfirmListener listener;

    public LinearLayout cancelLayout;
    public LinearLayout okLayout;
    public CheckedTextView doNotShowAgain;

    public TtsSettingDialog(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice_tts2setting);

        initValues();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        initEmpty();
        bindClicks();
        initStyles();
    }

    /**
     * Runs from onCreate, so the fields are set before onAttachedToWindow uses them.
     */
    private void initValues() {
        cancelLayout = findViewById(R.id.tts_cancel);
        okLayout = findViewById(R.id.tts_ok);
        doNotShowAgain = findViewById(R.id.textview_check_do_not_show_again);
    }

    private void initEmpty() {
    }

    private void bindClicks() {
        // OK 클릭
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is only ever set to true here; an unchecked box leaves any value saved
                // earlier alone.
                if (doNotShowAgain.isChecked()) {
                    saveDoNotShowAgain();
                }
                // The listener may be null, and the dialog still dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        // A CheckedTextView does not toggle on its own, so each tap flips the state here.
        doNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = doNotShowAgain.isChecked();
                doNotShowAgain.setChecked(!isChecked);
            }
        });

        // 취소
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            // Cancel still honors the check box but never calls the listener.
            @Override
            public void onClick(View view) {
                if (doNotShowAgain.isChecked()) {
                    saveDoNotShowAgain();
                }
                dismiss();
            }
        });
    }

    private void saveDoNotShowAgain() {
        EventLogger.setHideTtsNotice(true);
    }

    private void initStyles() {
        LinearLayout linearLayout = findViewById(R.id.bookmark_dialog_titlebar);
        // Drawables are loaded through the application context rather than through the dialog's
        // own context.
        linearLayout.setBackgroundDrawable(BaseApplication2.getAppContext().getResources().getDrawable(R.drawable.round_dialog_top_bg));

        linearLayout = findViewById(R.id.wd_navigator);
        linearLayout.setBackgroundDrawable(BaseApplication2.getAppContext().getResources().getDrawable(R.drawable.round_bottom_white));
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }
}
