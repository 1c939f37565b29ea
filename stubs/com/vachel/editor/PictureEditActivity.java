// Stand-in for com.vachel.editor.PictureEditActivity (an image editor). This stand-in edits nothing:
// it shows the image named by the "image_uri" extra and returns it unchanged (RESULT_OK with the
// same "image_uri" and data URI) when it closes.
package com.vachel.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class PictureEditActivity extends Activity {

    public static final String EXTRA_IMAGE_URI = "image_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() == null ? null : (Uri) getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (uri != null) {
            imageView.setImageURI(uri);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        if (uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.setData(uri);
        result.putExtra(EXTRA_IMAGE_URI, uri);
        setResult(RESULT_OK, result);
    }
}
