/*
 * Opens the system image picker for one or more pictures.
 */
package com.ps.zhiruan.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class SelectPicUtil {
    /** Opens the system's picture picker; the answer comes to activity.onActivityResult. */
    public static void selectPic(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // maxCount only turns multi-select on; it sets no upper limit, and the picker may ignore
        // the flag.
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
