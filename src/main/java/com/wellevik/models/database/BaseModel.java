/*
 * Root of the persisted models: it holds the auto-incremented ID primary key that each table class
 * here inherits, directly or through BaseSyncModel.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;

@MasterTable
public abstract class BaseModel {
    public static final String COLUMN_ID = "ID";

    /**
     * Starts at -1, which marks an object whose key has not been assigned yet.
     */
    @Column(name = COLUMN_ID, type = SqlType.INTEGER)
    @PrimaryKey(isAutoIncremented = true)
    private long mId = -1;

    /**
     * Both accessors are final, so no subclass can override how the key is read or written.
     */
    public final long getId() {
        return mId;
    }

    public final void setId(long id) {
        mId = id;
    }
}
