// Stand-in for the Mezzo SDK's (com.mz.common) request callbacks.
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

public interface OnConnectionListener {
    void onInternetNotSupport(Context context, RequestNTCommon request, Message result);

    void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result);
}
