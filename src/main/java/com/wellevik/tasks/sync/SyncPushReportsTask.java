/*
 * Builds one status entry per push notification report, sends them all in a single request under
 * the device key, and finishes with no result only when the server answers 204. onRequest reads
 * the delivered and opened status rows from the database to name each entry, then onResponse
 * judges the reply by its status code alone. The reports list given to the constructor is first
 * read inside onRequest, so it must not be null by then.
 */
package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.database.dao.PushNotificationStatusDao;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.models.network.SendingsStatusRequest;
import com.wellevik.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task to report a push notification's status to the server.
 */
public class SyncPushReportsTask extends NetworkTask<ResponseBody, Void> {

    /**
     * Kept as given, not copied here; its order sets the order of entries in the request.
     */
    private List<PushNotificationReport> mReports;

    public SyncPushReportsTask(WelleVikController controller, List<PushNotificationReport> reports) {
        super(controller);
        mReports = reports;
    }

    @Override
    protected Call<ResponseBody> onRequest() {
        final PushNotificationStatusDao pushNotificationStatusDao = getDatabaseManager().getPushNotificationStatusDao();

        final List<SendingsStatusRequest.Status> statuses = new ArrayList<>(mReports.size());

        // Both status rows are read once, before the loop, rather than once per report.
        PushNotificationStatus deliveredStatus = pushNotificationStatusDao.getById(PushNotificationStatus.TYPE_DELIVERED);
        PushNotificationStatus openedStatus = pushNotificationStatusDao.getById(PushNotificationStatus.TYPE_OPENED);

        String statusName;

        for (int i = 0; i < mReports.size(); ++i) {
            PushNotificationReport report = mReports.get(i);

            // TYPE_DELIVERED and TYPE_OPENED map to the names of those rows, and any other id is sent as the
            // literal "undefined". Every report still yields one entry, in the same order as the
            // reports list.
            if (report.getStatusId() == PushNotificationStatus.TYPE_DELIVERED) {
                statusName = deliveredStatus.getName();
            } else if (report.getStatusId() == PushNotificationStatus.TYPE_OPENED) {
                statusName = openedStatus.getName();
            } else {
                statusName = "undefined";
            }

            // Each entry pairs the report's sending key with the chosen name, so an empty reports
            // list sends an empty status list.
            statuses.add(new SendingsStatusRequest.Status(report.getSendingKey(), statusName));
        }

        final String deviceKey = getController().getDeviceManager().getDeviceKey();
        final SendingsStatusRequest request = new SendingsStatusRequest(statuses);

        return getNetworkManager().getSendingsResource().reportSendingsStatus(deviceKey, request);
    }

    @Override
    protected void onResponse(Response<ResponseBody> response) {
        // Only 204 counts as success, so a 200 with a body still fails, giving "Was expecting
        // Status Code [204], but received [200]." The body is never read.
        if (response.code() == 204) {
            this.finishTask(null);
        } else {
            failTask("Was expecting Status Code [204], " +
                    "but received [" + response.code() + "].");
        }
    }
}
