/*
 * The no-argument constructor picks its own host Context: the activity AppManager reports as
 * current, or else the application context.
 */
package lib.wordbit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import lib.page.core.BaseApplication2;

/**
 * Dialog built without a Context: it opens on the current activity, or on the app context when
 * no activity is resumed.
 */
public class BaseDialog extends Dialog {

    public BaseDialog() {
        super(hostContext());
    }

    private static Context hostContext() {
        Activity activity = AppManager.INSTANCE.getCurrentActivity();
        return activity != null ? activity : BaseApplication2.getAppContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before content is set, so subclasses set their content
        // after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
