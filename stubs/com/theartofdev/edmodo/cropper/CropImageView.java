/*
 * Stand-in for the image cropper library's view: only the guideline setting that the app names.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    /**
     * Only OFF and ON; the library also has ON_TOUCH.
     */
    public enum Guidelines {
        OFF, ON
    }

    private CropImageView() {
    }
}
