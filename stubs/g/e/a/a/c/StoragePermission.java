// Stand-in for an unidentified in-house helper (g.e.a.a.c, class name shortened in the code):
// isGranted(context) tells whether the app holds both READ_EXTERNAL_STORAGE and
// WRITE_EXTERNAL_STORAGE.
package g.e.a.a.c;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class StoragePermission {

    private StoragePermission() {
    }

    public static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
