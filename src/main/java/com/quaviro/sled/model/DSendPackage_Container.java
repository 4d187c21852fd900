/*
 * Does the same table mapping as the adapter, but for ModelContainer objects, which hold column
 * values in a map keyed by column name instead of in DSendPackage fields. loadFromCursor fills
 * that map, the bind methods read it into ContentValues or statement placeholders 1 to 3, and
 * toModel copies it into a new DSendPackage. The Date converter is applied both when the cursor is
 * read and when values are bound. As a result the map holds createTime as a Date while the table
 * holds it as a Long.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public class DSendPackage_Container extends ModelContainerAdapter<DSendPackage>{

  /**
   * Fetched once in the constructor and used by loadFromCursor and by both bind methods.
   */
  private final DateConverter dateConverter;

  {
	  // Records the Java type held under each key in columnMap. This instance initializer runs
	  // before the constructor body.
	  columnMap.put("id", String.class);
	  columnMap.put("packageModel", String.class);
	  columnMap.put("createTime", Date.class);
  }

  public DSendPackage_Container(DatabaseHolder databaseHolder) {
    dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DSendPackage> getModelClass() {
    return DSendPackage.class;
  }

  @Override
  public final String getTableName() {
	return "`SendPackage`";
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      ModelContainer<DSendPackage, ?> modelContainer) {
    {
	  // Every value here is read with its own column name as the key.
	  String value = modelContainer.getStringValue("id");
      if (value != null) {
        contentValues.put(DSendPackage_Table.id.getCursorKey(), value);
      } else {
         contentValues.putNull(DSendPackage_Table.id.getCursorKey());
     }
    }

    {
	  String value = modelContainer.getStringValue("packageModel");
      if (value != null) {
        contentValues.put(DSendPackage_Table.packageModel.getCursorKey(), value);
      } else {
         contentValues.putNull(DSendPackage_Table.packageModel.getCursorKey());
     }
    }

    Long refValue = null;
 		      // The container value is cast to Date before conversion, so any other type stored
 		      // under createTime throws ClassCastException here. A null result from the converter
 		      // falls through to storing 0.
 		      refValue =                  dateConverter.getDBValue((java.util.Date) modelContainer.getValue("createTime"));
    if(refValue != null){
      contentValues.put(DSendPackage_Table.createTime.getCursorKey(), refValue);
    }else{
      contentValues.put(DSendPackage_Table.createTime.getCursorKey(),0);
    }

  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ModelContainer<DSendPackage, ?> modelContainer) {
    bindToInsertValues(contentValues, modelContainer);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement,
      ModelContainer<DSendPackage, ?> modelContainer, int start) {
    {
	  // Uses the same keys as bindToInsertValues, so both binding paths agree.
	  String value = modelContainer.getStringValue("id");
      if (value != null) {
        databaseStatement.bindString(start + 1, value);
      } else {
        databaseStatement.bindNull(start + 1);
     }
    }

    {
	  String value = modelContainer.getStringValue("packageModel");
      if (value != null) {
        databaseStatement.bindString(start + 2, value);
      } else {
        databaseStatement.bindNull(start + 2);
     }
    }

    Long refValue = null;
 		      // As in bindToInsertValues, a missing Date binds 0 rather than NULL.
 		      refValue =                  dateConverter.getDBValue((java.util.Date) modelContainer.getValue("createTime"));
     if(refValue != null){
      databaseStatement.bindLong(start + 3, refValue);
    }else{
      databaseStatement.bindLong(start + 3, 0);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement,
      ModelContainer<DSendPackage, ?> modelContainer) {
    bindToInsertStatement(databaseStatement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<DSendPackage, ?> modelContainer,
      DatabaseWrapper wrapper) {
		// A count above zero for the id clause means a row with this container's id is already
		// stored.
		return new Select(Method.count()).from(DSendPackage.class)
            .where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DSendPackage, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
  					// Matches on the value under "id".
  					clause.and(DSendPackage_Table.id.eq(modelContainer.getStringValue("id")));
    return clause;
  }

  @Override
  public final DSendPackage toModel(ModelContainer<DSendPackage, ?> modelContainer) {
  	DSendPackage model = new DSendPackage();
 				// Like the bind methods, reading back uses the real column names.
 				model.setId(modelContainer.getStringValue("id"));
				model.setPackageModel(modelContainer.getStringValue("packageModel"));
								// createTime is already held as the Date that loadFromCursor converted.
								model.setCreateTime((Date) modelContainer.getValue("createTime"));
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<DSendPackage, ?> modelContainer) {
 		int indexid = cursor.getColumnIndex("id");
		if(indexid != -1 && !cursor.isNull(indexid)) {
			modelContainer.put("id",cursor.getString(indexid));
		} else {
			modelContainer.putDefault("id");
		}
		int indexpackageModel = cursor.getColumnIndex("packageModel");
		if(indexpackageModel != -1 && !cursor.isNull(indexpackageModel)) {
			modelContainer.put("packageModel",cursor.getString(indexpackageModel));
		} else {
			modelContainer.putDefault("packageModel");
		}
		int indexcreateTime = cursor.getColumnIndex("createTime");
		if(indexcreateTime != -1 && !cursor.isNull(indexcreateTime)) {
			// The Long from the cursor is converted here, so the map keeps a Date, which is the
			// type toModel and the bind methods cast it to.
			modelContainer.put("createTime",            dateConverter.getModelValue((Long) cursor.getLong(indexcreateTime)));
		} else {
			modelContainer.putDefault("createTime");
		}
	}

  @Override public final ForeignKeyContainer<DSendPackage> toForeignKeyContainer(
      DSendPackage model) {
    ForeignKeyContainer<DSendPackage> foreignKeyContainer =
        new ForeignKeyContainer<DSendPackage>(DSendPackage.class);
    foreignKeyContainer.put(DSendPackage_Table.id, model.getId());
    return foreignKeyContainer;
  }

}
