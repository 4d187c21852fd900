/*
 * Lists the page box kinds; SPAnnotation passes MEDIA to getBounds when rendering.
 */
package com.sydanor.pdf.core;

public enum SPBoxEnum {
    MEDIA,
    CROP,
    BLEED,
    TRIMBOX,
    ARTBOX
}
