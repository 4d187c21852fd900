/*
 * Callback that receives the name of the clicked table.
 */
package com.torvotec.snooper.dbreader.adapter;

public interface TableEventListener {
  void onTableClick(String tableName);
}
