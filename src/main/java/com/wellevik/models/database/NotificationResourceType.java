/*
 * Lookup table of resource type names, keyed by the inherited ID.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = NotificationResourceType.TABLE_NAME)
public class NotificationResourceType extends BaseModel {
    public static final String TABLE_NAME = "NotificationResourceType";
    public static final String COLUMN_NAME = "Name";

    /**
     * Unique, so no two type rows share a name.
     */
    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    // region Constant Types
    public static final long TYPE_ICON = 1;
    /**
     * Like TYPE_ICON above, a long of the ID type, so it fits NotificationResource.ResourceTypeId.
     */
    public static final long TYPE_SOUND = 2;
    // endregion

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
