/*
 * Single-method contract that builds a java.text.Format from a type, style and locale.
 */
package org.apache.commons.lang.text;

import java.text.Format;
import java.util.Locale;

public interface FormatFactory {
    Format getFormat(String formatType, String formatStyle, Locale locale);
}
