package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

/**
 * A channel the application offers. Channel names are unique; only the ID comes from BaseModel.
 */
@Table(name = ApplicationChannel.TABLE_NAME)
public class ApplicationChannel extends BaseModel {
    public static final String TABLE_NAME = "ApplicationChannels";
    public static final String COLUMN_NAME = "Name";

    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    public ApplicationChannel() {
        this(null, null);
    }

    /**
     * A null id leaves the ID at -1, as for a channel with no stored row yet.
     */
    public ApplicationChannel(String name, Long id) {
        mName = name;
        if (id != null) {
            setId(id);
        }
    }

    public String getName() {
        return mName;
    }
}
