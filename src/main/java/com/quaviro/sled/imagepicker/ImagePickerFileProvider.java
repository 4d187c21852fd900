/*
 * Extends the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.quaviro.sled.imagepicker;

import androidx.core.content.FileProvider;

public class ImagePickerFileProvider extends FileProvider {}
