/*
 * Turns the cursor's current row into a value of type T.
 */
package com.torvotec.snooper.database;

import android.database.Cursor;

public interface CursorParser<T> {
  T parse(Cursor cursor);
}
