// Stand-in for the Mezzo SDK's (com.mz.common) MZBtnUtils: runs a click action, swallowing its
// exceptions.
package com.mz.common;

import java.util.concurrent.Callable;

public class MZBtnUtils {
    public static void setDelayClick(Callable action) {
        try {
            action.call();
        } catch (Exception e) {
            MzLog.e("click failed: " + e);
        }
    }
}
