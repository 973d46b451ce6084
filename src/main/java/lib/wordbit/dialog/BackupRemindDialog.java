/*
 * Shows the backup reminder layout and closes itself when OK is tapped, reporting nothing back to
 * whoever opened it.
 */
package lib.wordbit.dialog;

import android.os.Bundle;
import android.view.View;

import lib.wordbit.BaseDialog;
import lib.wordbit.R;

/**
 * Reminds the user to back up the saved words; OK closes it.
 */
public class BackupRemindDialog extends BaseDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_backup_remind);
        // The button is looked up after setContentView because it lives in that layout.
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
