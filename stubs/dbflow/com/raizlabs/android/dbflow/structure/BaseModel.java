// Stand-in for DBFlow 3.x's BaseModel: a Model that runs through its class's generated adapter.
package com.raizlabs.android.dbflow.structure;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;

public abstract class BaseModel implements Model {
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    @Override
    public void save() {
        getModelAdapter().save(this);
    }

    @Override
    public void delete() {
        getModelAdapter().delete(this);
    }

    @Override
    public void update() {
        getModelAdapter().update(this);
    }

    @Override
    public void insert() {
        getModelAdapter().insert(this);
    }

    @Override
    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    /**
     * Reloads the fields from the model's stored row; a model that isn't stored keeps its values.
     */
    public void refresh() {
        ModelAdapter<BaseModel> adapter = getModelAdapter();
        Cursor cursor = new Select().from(adapter.getModelClass()).where(adapter.getPrimaryConditionClause(this)).query();
        try {
            if (cursor.moveToFirst()) {
                adapter.loadFromCursor(cursor, this);
            }
        } finally {
            cursor.close();
        }
    }
}
