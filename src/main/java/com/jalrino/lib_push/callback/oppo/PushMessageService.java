/*
 * Compatible variant of the OPPO data-message callback service: each message goes to the base
 * class processMessage and is then only turned into a description string.
 */
package com.jalrino.lib_push.callback.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    public static final String TAG = "OppoPushCompat";


    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        String logText = "PushMessageService ---> processMessage | message = " + message;
    }
}
