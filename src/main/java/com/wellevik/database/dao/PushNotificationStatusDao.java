/*
 * Fetches the two fixed status rows, delivered and opened, by passing their constant ids to the
 * inherited getById. The result is whatever getById returns for that id.
 */
package com.wellevik.database.dao;

import com.wellevik.models.database.PushNotificationStatus;

public final class PushNotificationStatusDao extends BaseDao<PushNotificationStatus> {

    private static final String TAG = PushNotificationStatusDao.class.getSimpleName();

    public PushNotificationStatusDao() {
        super(PushNotificationStatus.class);
    }


    public PushNotificationStatus getDeliveredStatus()
    {
        return getById(PushNotificationStatus.TYPE_DELIVERED);
    }

    public PushNotificationStatus getOpenedStatus()
    {
        return getById(PushNotificationStatus.TYPE_OPENED);
    }


}
