/*
 * Adds sync and soft-delete flags to BaseModel; subclasses such as SubscribedChannel inherit the
 * ID, IsSynced and IsDeleted columns alongside their own.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;

@MasterTable
public abstract class BaseSyncModel extends BaseModel {
    public static final String COLUMN_IS_SYNCED = "IsSynced";
    public static final String COLUMN_IS_DELETED = "IsDeleted";

    /**
     * Both flags start false, so a new object is unsynced and not deleted until a setter changes
     * them.
     */
    @Column(name = COLUMN_IS_SYNCED, type = SqlType.BOOLEAN)
    private boolean mIsSynced = false;

    @Column(name = COLUMN_IS_DELETED, type = SqlType.BOOLEAN)
    private boolean mIsDeleted = false;

    public boolean isSynced() {
        return mIsSynced;
    }

    public void setSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean deleted) {
        mIsDeleted = deleted;
    }
}
