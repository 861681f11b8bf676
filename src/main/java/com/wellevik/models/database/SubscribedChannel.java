/*
 * One subscribed channel, identified by a unique name, with the ID, IsSynced and IsDeleted columns
 * inherited through BaseSyncModel.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = SubscribedChannel.TABLE_NAME)
public class SubscribedChannel extends BaseSyncModel {
    public static final String TABLE_NAME = "SubscribedChannels";
    public static final String COLUMN_NAME = "Name";

    /**
     * Unique, so a channel name can be stored only once in this table.
     */
    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
