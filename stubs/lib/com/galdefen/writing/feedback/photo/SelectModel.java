// Stands in for the photo picker library (com.lidong.photopicker) that the feedback screen uses: selection mode.
package com.galdefen.writing.feedback.photo;

public enum SelectModel {
    MULTI
}
