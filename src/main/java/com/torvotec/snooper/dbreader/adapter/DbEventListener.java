/*
 * Callback that receives the Database the user clicked.
 */
package com.torvotec.snooper.dbreader.adapter;

import com.torvotec.snooper.dbreader.model.Database;

public interface DbEventListener {
  void onDatabaseClick(Database database);
}
