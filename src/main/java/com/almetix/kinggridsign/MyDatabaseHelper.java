/*
 * Keeps pressure bounds and a first-run flag in a one-row SQLite table, storing each value as
 * text. onCreate builds the table and seeds default values, update overwrites every row, and query
 * reads the table back into fields that the getters return. The getters give 0 and false until
 * query has run, so callers must query after opening the database, and again after each update, to
 * see current values.
 */
package com.almetix.kinggridsign;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the table name, not the database file name, which comes from the constructor's name
     * argument.
     */
    private final String dbName = "KGSign";
    private final String min_name = "pressure_min";
    private final String max_name = "pressure_max";
    private final String flag_name = "first_run";

    private float min_value;
    private float max_value;
    private boolean flag_value;

    private final float DEF_PRESSURE_MIN = 0.2f;
    private final float DEF_PRESSURE_MAX = 0.9f;

    /**
     * All three setting columns are text, so the floats and the flag pass through String.valueOf
     * on the way in and through the parse calls in query on the way out.
     */
    private final String CREATE_BOOK =  "CREATE TABLE "+dbName+" (id  integer PRIMARY KEY Autoincrement ,"+min_name+" text ,"+max_name+" text,"+flag_name+" text "+")";

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_BOOK);
        // Seeds the row right after creating the table, so the first query already finds values
        // without any earlier update.
        insert(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    private void insert(SQLiteDatabase sqLiteDatabase){
        String sql = "INSERT INTO "+dbName+"("+min_name+","+max_name+","+flag_name+") VALUES(?,?,?)";
        Object[] args = {String.valueOf(DEF_PRESSURE_MIN),String.valueOf(DEF_PRESSURE_MAX),"true"};
        sqLiteDatabase.execSQL(sql,args);
    }

    public void update(SQLiteDatabase sqLiteDatabase ,float min,float max,boolean flag){
        ContentValues content = new ContentValues();
        content.put(min_name,String.valueOf(min));
        content.put(max_name,String.valueOf(max));
        content.put(flag_name,String.valueOf(flag));
        // A null where clause updates every row, and onCreate inserts exactly one, so this
        // rewrites that single settings row.
        sqLiteDatabase.update(dbName,content,null,null);
    }

    public void query(SQLiteDatabase sqLiteDatabase){
        //查询条件，查询所有数据，不带任何参数
        Cursor cursor = sqLiteDatabase.query(dbName,null,null,null,null,null,null,null);

        // Each pass overwrites the fields, so the last row's values win. On an empty table the
        // fields keep their previous values.
        while (cursor.moveToNext()){
            String max_value_text = cursor.getString(cursor.getColumnIndex("pressure_max"));

            String min_value_text = cursor.getString(cursor.getColumnIndex("pressure_min"));

            String flag_value_text = cursor.getString(cursor.getColumnIndex("first_run"));

            min_value = Float.parseFloat(min_value_text);
            max_value = Float.parseFloat(max_value_text);
            flag_value = Boolean.parseBoolean(flag_value_text);
        }
        cursor.close();
    }

    public float getMin_value() {
        return min_value;
    }

    public float getMax_value() {
        return max_value;
    }

    public boolean isFlag_value() {
        return flag_value;
    }
}
