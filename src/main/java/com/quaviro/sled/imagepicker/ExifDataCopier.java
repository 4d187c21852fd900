package com.quaviro.sled.imagepicker;

import android.media.ExifInterface;

/**
 * Carries the EXIF data of a picture (camera, time, place, exposure) over to a copy made from it,
 * which the decoding and encoding of a resize would otherwise drop.
 */
public class ExifDataCopier {
    protected static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /** Copies the tags the original has; a file without EXIF support is left as it is. */
    public void copyExif(String filePathOri, String filePathDest) {
        try {
            ExifInterface from = new ExifInterface(filePathOri);
            ExifInterface to = new ExifInterface(filePathDest);
            for (String tag : TAGS) {
                String value = from.getAttribute(tag);
                if (value != null)
                    to.setAttribute(tag, value);
            }
            to.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
