/*
 * Opens a ReceiptStore backed by a private SharedPreferences file named mina_deletion_receipts,
 * using the application context.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class ReceiptStores {
    private ReceiptStores() {
    }

    public static ReceiptStore openReceiptStore(Context context) {
        final SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("mina_deletion_receipts", Context.MODE_PRIVATE);
        return new ReceiptStore(new ReceiptStore.ReceiptBackend() {
            @Override
            public boolean save(Map<String, String> values) {
                SharedPreferences.Editor editor = preferences.edit();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                // All values of one save go into a single edit and are written synchronously with
                // commit, so a receipt and its latest pointer land together and a failure comes
                // back as false.
                return editor.commit();
            }

            @Override
            public String get(String key) {
                return preferences.getString(key, null);
            }
        });
    }
}
