/*
 * Shows a dialog titled with the item's word. OK sends the typed message, with the item's id and
 * word, through a mailto ACTION_SENDTO intent and closes the dialog. setCategoryItem must be
 * called before the dialog is created, since onCreate reads the item.
 */
package lib.wordbit.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lib.wordbit.BaseDialog;
import lib.wordbit.R;
import lib.wordbit.data.CategoryItem2;

/**
 * Lets the user describe an error in the shown item; Send hands the report to a mail app.
 */
public class ErrorReportDialog extends BaseDialog {

    private CategoryItem2 categoryItem;

    public void setCategoryItem(CategoryItem2 categoryItem) {
        this.categoryItem = categoryItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_report);
        ((TextView) findViewById(R.id.text_title)).setText(categoryItem.getItem().getWord());
        final EditText message = findViewById(R.id.edit_message);
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send(message.getText().toString());
                dismiss();
            }
        });
    }

    private void send(String message) {
        Context context = getContext();
        // For example, id 42, word "run" and message "typo" give "item 42: run\ntypo".
        String body = "item " + categoryItem.getId() + ": " + categoryItem.getItem().getWord() + "\n" + message;
        // SENDTO with a bare mailto URI lets only mail apps handle it, and the recipient is left
        // to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_error_title));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // A non-Activity context can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
