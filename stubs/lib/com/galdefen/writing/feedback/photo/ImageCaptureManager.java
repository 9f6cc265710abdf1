// Stands in for the photo picker library (com.lidong.photopicker): the camera capture helper, only the members the app calls.
package com.galdefen.writing.feedback.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.io.File;

public class ImageCaptureManager {
    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /** Tells the media scanner about the captured photo so that galleries list it. */
    public void galleryAddPic() {
        if (currentPhotoPath == null) return;
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(currentPhotoPath)));
        context.sendBroadcast(scan);
    }
}
