/*
 * Shows a dialog that runs fingerprint authentication with a caller-supplied Cipher and reports
 * each outcome to an optional FingerprintHelper.FingerprintCallback. setCipher must be called
 * before the dialog resumes, because onResume starts listening only when a cipher is set. onPause
 * or the cancel button stops listening through the CancellationSignal. The cancelled flag, set by
 * stopListening, lets the error handler skip view updates for errors caused by that cancellation.
 * On success, the result's cipher encrypts a fixed message and the Base64 text is passed to the
 * callback.
 */
package com.jalrino.talk.ui.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.wallet.api2.FingerprintHelper;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/** 指纹验证弹框 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

    public static final int REQUEST_CODE = 17 * 16 * 16 + 1;

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private TextView errorView;
    private Cipher cipher;
    /**
     * True once this dialog has cancelled the current authentication; reset at each start.
     */
    private boolean cancelled;
    private FingerprintHelper.FingerprintCallback callback;

    private static final String SECRET_MESSAGE = "Very secret message";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        errorView = view.findViewById(R.id.error_msg);
        TextView cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopListening clears the signal, so the later call from onPause does nothing.
                dismiss();
                stopListening();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the dialog starts a new authentication with the
        // same cipher.
        startListening(cipher);
    }

    private void startListening(Cipher cipher) {
        if (null == cipher) return;
        cancelled = false;
        //cancellationSignal可用于取消指纹识别
        cancellationSignal = new CancellationSignal();
        // Returns after asking for permission; authentication begins only on a later
        // startListening, which only onResume calls.
        if (lacksPermission()) {
            requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_CODE);
            return;
        }

        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors following this dialog's own cancel skip the view but still reach the
                // callback; a lockout error also shows a toast and closes the dialog.
                if (!cancelled) {
                    errorView.setText(errString);
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        ToastUtils.show(errString);
                        dismiss();
                    }
                }
                if (null != callback) {
                    callback.onError(errorCode, errString);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (null != errorView) {
                    errorView.setText("指纹认证失败，请再试一次");
                }
                if (null != callback) {
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help code 1023 reaches the callback but is not shown in the view.
                if (null != errorView && helpCode != 1023) {
                    errorView.setText(helpString);
                }
                if (null != callback) {
                    callback.onHelp(helpCode, helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                ToastUtils.show("指纹认证成功");

                dismiss();
                if (null != callback) {
                    // The encrypted text is null when the result, its crypto object or the
                    // encryption is missing or fails.
                    callback.onSuccess(result, null == result ? null : null == result.getCryptoObject() ? null : encryptSecret(result.getCryptoObject().getCipher()));
                }
            }
        }, null);
    }

    /**
     * Returns Base64 of doFinal over the message bytes in the platform default charset, or null
     * for a null cipher or a padding or block-size failure, which also shows a toast and writes a
     * log entry.
     */
    private String encryptSecret(Cipher cipher) {
        if (cipher != null) {
            byte[] encrypted = null;
            try {
                encrypted = cipher.doFinal(SECRET_MESSAGE.getBytes());
                return Base64.encodeToString(encrypted, Base64.DEFAULT);

            } catch (BadPaddingException | IllegalBlockSizeException e) {
                Toast.makeText(getActivity(),
                        "Failed to encrypt the data with the generated key." + " Retry the purchase",
                        Toast.LENGTH_LONG).show();
                Log.e("mosr", "Failed to encrypt the data with the generated key." + e.getMessage());
            }
            return null;

        }
        return null;

    }

    /**
     * 设置加密
     */
    public void setCipher(Cipher cipher) {
        // Must be set before onResume, or no authentication starts.
        this.cipher = cipher;
    }

    public void setCallback(FingerprintHelper.FingerprintCallback callback) {
        this.callback = callback;
    }

    private boolean lacksPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the first call after a start cancels and sets cancelled; later calls find no signal.
     */
    private void stopListening() {
        if (null != cancellationSignal) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            cancelled = true;
        }
    }

}
