package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

/**
 * Tag keys are unique and the value may be null; the ID and the sync and deleted flags come from
 * BaseSyncModel.
 */
@Table(name = Tag.TABLE_NAME)
public class Tag extends BaseSyncModel {
    public static final String TABLE_NAME = "Tags";
    public static final String COLUMN_KEY = "Key";
    public static final String COLUMN_VALUE = "Value";

    @Column(name = COLUMN_KEY, type = SqlType.TEXT, isUnique = true)
    private String mKey;

    @Column(name = COLUMN_VALUE, type = SqlType.TEXT, allowNull = true)
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
