// Stand-in for the app's zxing module scanner screen com.google.zxing.activity.CaptureActivity
// (not part of zxing core). There is no camera preview here: the screen lets the user pick an
// image, decodes it with QrImageDecoder and, when a QR code is found, finishes with RESULT_OK and
// the text in the extra INTENT_EXTRA_KEY_QR_SCAN ("qr_scan_result"), as the zxing scanner module
// returns it. Started without a request for its result (startActivity), it hands the text on
// itself: a minamcp:// link to the screen the manifest routes it to, other codes as
// ScanJoinHelper.onScanned does. An image without a QR code shows a toast and the screen stays open.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.decode.QrImageDecoder;
import com.jalrino.talk.utils.ScanJoinHelper;

public class CaptureActivity extends Activity {

    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView hint = new TextView(this);
        hint.setText("从相册选择二维码图片");
        hint.setGravity(Gravity.CENTER);
        Button pick = new Button(this);
        pick.setText("选择图片");
        pick.setOnClickListener(v -> pickImage());
        root.addView(hint);
        root.addView(pick);
        setContentView(root);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        new Thread(() -> {
            Result result = QrImageDecoder.decode(getApplicationContext(), uri);
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (result == null || result.getText() == null) {
                    Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getCallingActivity() == null) {
                    if (result.getText().startsWith("minamcp://")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getText()))
                                .setPackage(getPackageName()));
                    } else {
                        ScanJoinHelper.onScanned(this, result.getText());
                    }
                    finish();
                    return;
                }
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(INTENT_EXTRA_KEY_QR_SCAN, result.getText());
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            });
        }, "qr-image-decode").start();
    }
}
