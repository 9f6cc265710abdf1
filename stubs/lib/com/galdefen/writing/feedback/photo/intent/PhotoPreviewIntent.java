// Stands in for the photo picker library (com.lidong.photopicker): the intent that opens the preview.
package com.galdefen.writing.feedback.photo.intent;

import android.content.Context;
import android.content.Intent;
import com.galdefen.writing.feedback.photo.PhotoPreviewActivity;
import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int item) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, item);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        if (paths != null) putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
