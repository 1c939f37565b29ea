/*
 * Shows a confirmation screen before leaving the app to download a file. Callers build the Intent
 * with createIntent, and onCreate reads those extras back to show the source origin, the raw
 * address, and a guessed file name with an optional size. Only an http or https address with a
 * host enables the open button, which hands the URI to a browser and closes the screen. Back and
 * cancel simply finish.
 */
package com.jalrino.talk.ui.x5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrino.talk.R;

import java.util.Locale;

public class DownloadLandingActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_DISPOSITION = "download_disposition";
    private static final String EXTRA_MIME_TYPE = "download_mime_type";
    private static final String EXTRA_LENGTH = "download_length";

    /**
     * The extra keys used here must match the ones onCreate reads; the length is stored as a long
     * and read with a default of -1.
     */
    public static Intent createIntent(Context context, String url, String contentDisposition,
                                      String mimeType, long contentLength) {
        return new Intent(context, DownloadLandingActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_DISPOSITION, contentDisposition)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_LENGTH, contentLength);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_landing);

        String urlText = getIntent().getStringExtra(EXTRA_URL);
        // A missing URL becomes Uri.EMPTY, whose scheme and host are null, so validHttp ends up
        // false.
        Uri downloadUri = TextUtils.isEmpty(urlText) ? Uri.EMPTY : Uri.parse(urlText);
        String scheme = downloadUri.getScheme();
        String host = downloadUri.getHost();
        boolean validHttp = ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(host);

        TextView source = findViewById(R.id.download_source);
        TextView fileName = findViewById(R.id.download_file);
        TextView address = findViewById(R.id.download_address);
        TextView status = findViewById(R.id.download_status);
        View openDownload = findViewById(R.id.download_open);

        source.setText(validHttp
                ? scheme.toLowerCase(Locale.ROOT) + "://" + host
                : getString(R.string.download_landing_unknown_source));
        // The raw URL text is shown even when it is not a valid http address.
        address.setText(TextUtils.isEmpty(urlText)
                ? getString(R.string.download_landing_unknown_source)
                : urlText);

        // File-name guessing only runs for valid addresses; a null or empty result falls back to
        // the unknown-file string.
        String resolvedFileName = validHttp
                ? URLUtil.guessFileName(urlText,
                getIntent().getStringExtra(EXTRA_DISPOSITION),
                getIntent().getStringExtra(EXTRA_MIME_TYPE))
                : null;
        if (TextUtils.isEmpty(resolvedFileName)) {
            resolvedFileName = getString(R.string.download_landing_unknown_file);
        }
        long contentLength = getIntent().getLongExtra(EXTRA_LENGTH, -1L);
        // The size is appended only for a positive length, so an unknown length (-1) or 0 shows
        // just the name.
        fileName.setText(contentLength > 0
                ? getString(R.string.download_landing_file_with_size, resolvedFileName,
                Formatter.formatFileSize(this, contentLength))
                : resolvedFileName);

        // An invalid address explains itself in the status line and disables the open button.
        if (!validHttp) {
            status.setText(R.string.download_landing_invalid_address);
            status.setVisibility(View.VISIBLE);
            openDownload.setEnabled(false);
        }

        findViewById(R.id.download_back).setOnClickListener(view -> finish());
        findViewById(R.id.download_cancel).setOnClickListener(view -> finish());
        openDownload.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
            // CATEGORY_BROWSABLE limits the handlers to apps that accept browsable links.
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(browserIntent);
                finish();
            } catch (ActivityNotFoundException exception) {
                status.setText(R.string.download_landing_no_browser);
                status.setVisibility(View.VISIBLE);
            }
        });
    }
}
