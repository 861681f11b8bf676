/*
 * Maps a unique alias to an integer resource id and a type row. ResourceTypeId refers to the ID
 * column of NotificationResourceType, whose TYPE_ constants give the fixed type values.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = NotificationResource.TABLE_NAME)
public class NotificationResource extends BaseModel {
    public static final String TABLE_NAME = "NotificationResources";
    public static final String COLUMN_RESOURCE_TYPE_ID = "ResourceTypeId";
    public static final String COLUMN_RESOURCE_ALIAS = "ResourceAlias";
    public static final String COLUMN_RESOURCE_ID = "ResourceId";

    /**
     * Unique, so each alias appears in at most one row.
     */
    @Column(name = COLUMN_RESOURCE_ALIAS, type = SqlType.TEXT, isUnique = true)
    private String mResourceAlias;

    /**
     * A plain int, not a key to another table.
     */
    @Column(name = COLUMN_RESOURCE_ID, type = SqlType.INTEGER)
    private int mResourceId;

    /**
     * Foreign key to NotificationResourceType.ID, declared long to match the inherited ID type;
     * for example TYPE_SOUND is 2.
     */
    @Column(name = COLUMN_RESOURCE_TYPE_ID, type = SqlType.INTEGER)
    @ForeignKey(foreignColumnName = COLUMN_ID, foreignTableName = NotificationResourceType.TABLE_NAME)
    private long mResourceTypeId;

    public String getResourceAlias() {
        return mResourceAlias;
    }

    public void setResourceAlias(String resourceAlias) {
        mResourceAlias = resourceAlias;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }


    public long getResourceTypeId() {
        return mResourceTypeId;
    }

    public void setResourceTypeId(long resourceTypeId) {
        mResourceTypeId = resourceTypeId;
    }
}
