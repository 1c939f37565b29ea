/*
 * OPPO data-message callback service that hands each message to the base class processMessage and
 * then forms a text description of it; it stores no token.
 */
package com.jalrino.lib_push.callback.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {
    private static final String TAG = "OppoPushData";

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        String logText = "AppPushMessageService ---> processMessage | message = " + message;
    }
}
