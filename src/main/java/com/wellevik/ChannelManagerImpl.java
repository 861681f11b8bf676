/*
 * Keeps the app's list of channels and this device's channel subscriptions in the local database,
 * and syncs both with the server. Each public method builds a private ModuleTask and runs it with
 * execute(), either synchronously for a result or with a callback. Tasks that change or sync
 * subscriptions are handed the same fair ReentrantLock through withLock;
 * notifySubscribedChannelsToResync takes that lock directly. Unsubscribing is soft: rows are
 * flagged deleted and unsynced, then the sync manager is asked to sync. SyncSubscribedChannelsTask
 * uploads the rows, marks them synced and purges the deleted ones. SyncApplicationChannelsTask
 * replaces the application channel table with the server's list and stores its ETag.
 */
package com.wellevik;

import android.text.TextUtils;
import android.util.Pair;

import com.wellevik.database.dao.ApplicationChannelsDao;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.database.dao.SubscribedChannelsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.Channel;
import com.wellevik.models.ChannelImpl;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.NetworkTask;
import com.wellevik.tasks.sync.FetchApplicationChannelsTask;
import com.wellevik.tasks.sync.UploadSubscribedChannelsTask;
import com.wellevik.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelManagerImpl extends AbstractModuleManager implements ChannelManager {

    private static final Tag TAG = Tag.CHANNELS;

    /**
     * Fair lock shared by the sync, subscribe and unsubscribe tasks and by the resync
     * notification; fairness hands the lock to waiting threads in arrival order.
     */
    private ReentrantLock mLock = new ReentrantLock(true);

    /**
     * Package-private, so instances are built inside com.wellevik. The DAO accessors go through
     * getController, so the manager must be attached before any task runs.
     */
    ChannelManagerImpl() {

    }

    /**
     * Fetches the server's channel list under mLock; a null task result is reported as false, the
     * same as a failure.
     */
    public boolean syncApplicationChannels() {
        SyncApplicationChannelsTask task = new SyncApplicationChannelsTask(this).withLock(mLock);
        Boolean result = task.execute();
        return (result != null) ? result : false;
    }

    public boolean syncSubscribedChannels() {
        SyncSubscribedChannelsTask task = new SyncSubscribedChannelsTask(this).withLock(mLock);
        Boolean result = task.execute();
        return (result != null) ? result : false;
    }

    /**
     * Flags every stored subscription unsynced and asks the sync manager to upload them again, but
     * only if the flagging succeeded. It takes mLock itself instead of going through a task.
     */
    void notifySubscribedChannelsToResync() {
        mLock.lock();
        try {
            if (getSubscribedChannelsDao().markAsUnsynced()) {
                Logger.i(TAG, "Marked all subscribed channels as unsynced.");

                getController().getSyncManager().syncSubscribedChannels();
            } else {
                Logger.e(TAG, "Could not mark all subscribed channels as unsynced.");
            }
        } finally {
            // Unlocking in finally keeps the lock from staying held when the DAO or the sync
            // manager throws.
            mLock.unlock();
        }
    }

    @Override
    public List<Channel> getApplicationChannels() {
        return new GetApplicationChannelsTask(this).execute();
    }

    @Override
    public void getApplicationChannels(ResultCallback<List<Channel>> callback) {
        // A null callback is rejected before the task is built, so the error is thrown on the
        // caller's thread.
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        new GetApplicationChannelsTask(this).execute(callback);
    }

    @Override
    public List<Channel> getSubscribedChannels() {
        return new GetSubscribedChannelsTask(this).execute();
    }

    @Override
    public void getSubscribedChannels(ResultCallback<List<Channel>> callback) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        new GetSubscribedChannelsTask(this).execute(callback);
    }

    @Override
    public boolean isSubscribedToChannel(String channel) {
        // TextUtils.isEmpty covers both null and "", and both are reported as
        // NullPointerException.
        if (TextUtils.isEmpty(channel)) {
            throw new NullPointerException("Argument [channel] cannot be NULL or empty.");
        }
        return new IsSubscribedToChannelTask(this, channel).execute();
    }

    @Override
    public void isSubscribedToChannel(String channel, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(channel)) {
            throw new NullPointerException("Argument [channel] cannot be NULL or empty.");
        }
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        new IsSubscribedToChannelTask(this, channel).execute(callback);
    }

    @Override
    public boolean addSubscribedChannels(String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        return addSubscribedChannels(channelList);
    }

    @Override
    public void addSubscribedChannels(Callback callback, String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        if (callback == null) {
            addSubscribedChannels(channelList);
        } else {
            addSubscribedChannels(callback, channelList);
        }
    }

    @Override
    public boolean addSubscribedChannels(List<String> channelNames) {
        // Only names found in the local application channel table are subscribed; see
        // SubscribeToChannelsTask.
        if (channelNames == null) {
            throw new NullPointerException("Argument [channelNames] cannot be NULL.");
        }
        SubscribeToChannelsTask task = new SubscribeToChannelsTask(this, channelNames);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    @Override
    public void addSubscribedChannels(Callback callback, List<String> channelNames) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        if (channelNames == null) {
            throw new NullPointerException("Argument [channelNames] cannot be NULL.");
        }
        new SubscribeToChannelsTask(this, channelNames).withLock(mLock).execute(callback);
    }

    @Override
    public boolean removeSubscribedChannels(String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        return removeSubscribedChannels(channelList);
    }

    @Override
    public void removeSubscribedChannels(Callback callback, String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        removeSubscribedChannels(callback, channelList);
    }

    @Override
    public boolean removeSubscribedChannels(List<String> channelNames) {
        if (channelNames == null) {
            throw new NullPointerException("Argument [channelNames] cannot be NULL.");
        }
        RemoveSubscribedChannelsTask task = new RemoveSubscribedChannelsTask(this, channelNames);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    @Override
    public void removeSubscribedChannels(Callback callback, List<String> channelNames) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        if (channelNames == null) {
            throw new NullPointerException("Argument [channelNames] cannot be NULL.");
        }
        new RemoveSubscribedChannelsTask(this, channelNames).withLock(mLock).execute(callback);
    }

    @Override
    public boolean removeAllSubscribedChannels() {
        RemoveAllSubscribedChannelsTask task = new RemoveAllSubscribedChannelsTask(this);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    @Override
    public void removeAllSubscribedChannels(Callback callback) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        new RemoveAllSubscribedChannelsTask(this).withLock(mLock).execute(callback);
    }

    @Override
    public boolean setSubscribedChannels(String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        return setSubscribedChannels(channelList);
    }

    @Override
    public void setSubscribedChannels(Callback callback, String... channelNames) {
        List<String> channelList = CollectionUtils.arrayToList(channelNames);
        setSubscribedChannels(callback, channelList);
    }

    @Override
    public boolean setSubscribedChannels(List<String> channelNames) {
        return (!removeAllSubscribedChannels())
                ? false
                : ((channelNames == null || channelNames.isEmpty())
                ? true
                : addSubscribedChannels(channelNames));
    }

    @Override
    public void setSubscribedChannels(Callback callback, List<String> channelNames) {
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        // The async form chains the two steps: adding starts only from
        // RemoveAllSubscribedChannelsCallback.onSuccess, after removal has finished.
        removeAllSubscribedChannels(new RemoveAllSubscribedChannelsCallback(callback, channelNames));
    }

    /**
     * Each DAO is looked up through getController on every call, so any of these accessors throws
     * PmaNotInitializedError while the manager is detached.
     */
    private ApplicationChannelsDao getApplicationChannelsDao() {
        return getController().getDatabaseManager().getApplicationChannelsDao();
    }

    private SubscribedChannelsDao getSubscribedChannelsDao() {
        return getController().getDatabaseManager().getSubscribedChannelsDao();
    }

    private DataVersionDao getDataVersionDao() {
        return getController().getDatabaseManager().getDataVersionDao();
    }

    /**
     * Runs the upload steps in order, and any failing step ends the task with false. If nothing is
     * unsynced, it stops with true. It then removes invalid rows, uploads the subscribed rows,
     * marks those rows synced, and purges rows flagged deleted.
     */
    private class SyncSubscribedChannelsTask extends ModuleTask<Boolean> {

        public SyncSubscribedChannelsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            if (!getSubscribedChannelsDao().hasUnsyncedData()) {
                cancelTask("No subscribed channels to sync.");
                setResult(true);
            } else if (!getSubscribedChannelsDao().cleanInvalidChannels()) {
                failTask("Cleaning invalid channels failed.");
                setResult(false);
            } else {
                // The same list object is later passed to markAsSynced, so only the rows that were
                // sent are marked.
                List<SubscribedChannel> channels = getSubscribedChannelsDao().getSubscribed();

                UploadSubscribedChannelsTask task = new UploadSubscribedChannelsTask(getController(), channels);
                task.execute();

                // A canceled upload is reported as true, with the upload's cancellation reason
                // kept. A failed upload returns false and passes on the upload's failure reason.
                if (task.getStatus() == NetworkTask.Status.CANCELED) {
                    cancelTask(task.getCancellationReason());
                    setResult(true);
                } else if (task.getStatus() == NetworkTask.Status.FAILED) {
                    // If device was deleted from server, notify
                    if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
                        getController().getDeviceManager().notifyDeviceDeletedFromServer();
                    }

                    failTask(task.getFailureReason());
                    setResult(false);
                } else if (!getSubscribedChannelsDao().markAsSynced(channels)) {
                    failTask("Marking subscribed channels as synced failed.");
                    setResult(false);
                } else if (!getSubscribedChannelsDao().cleanDeletedChannels()) {
                    failTask("Cleaning deleted subscribed channels failed.");
                    setResult(false);
                } else {
                    setResult(true);
                }
            }
        }
    }

    /**
     * The fetched list replaces the whole local table. The ETag is stored only after the replace
     * succeeds, so a failed replace leaves the old ETag paired with the old rows. A canceled fetch
     * counts as true.
     */
    private class SyncApplicationChannelsTask extends ModuleTask<Boolean> {

        public SyncApplicationChannelsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            FetchApplicationChannelsTask task = new FetchApplicationChannelsTask(getController());
            Pair<List<String>, String> result = task.execute();

            if (task.getStatus() == NetworkTask.Status.CANCELED) {
                cancelTask(task.getCancellationReason());
                setResult(true);
            } else if (task.getStatus() == NetworkTask.Status.FAILED) {
                failTask(task.getFailureReason());
                setResult(false);
            } else {
                // The Pair is read only on the success path: first holds the channel names, second
                // holds the ETag.
                List<String> channels = result.first;
                String eTag = result.second;
                if (getApplicationChannelsDao().replace(channels)) {
                    getDataVersionDao().setApplicationChannelsETag(eTag);
                    setResult(true);
                } else {
                    failTask("Replacing application channels failed.");
                    setResult(false);
                }
            }
        }
    }

    /**
     * Continues the async setSubscribedChannels after removal. On success it adds the names and
     * hands the caller's callback to that add, so the callback reports the add's outcome. With a
     * null or empty list it reports success at once. A removal failure is forwarded unchanged.
     */
    private class RemoveAllSubscribedChannelsCallback implements Callback {

        private Callback mCallback;
        private List<String> mChannelNames;

        RemoveAllSubscribedChannelsCallback(Callback callback, List<String> channelNames) {
            mCallback = callback;
            mChannelNames = channelNames;
        }

        @Override
        public void onSuccess() {
            if (mChannelNames != null && !mChannelNames.isEmpty()) {
                addSubscribedChannels(mCallback, mChannelNames);
            } else {
                mCallback.onSuccess();
            }
        }

        @Override
        public void onFailure(WelleVikError error) {
            mCallback.onFailure(error);
        }
    }

    /**
     * Soft-deletes every active subscription by flagging each row deleted and unsynced. A failed
     * row update is only logged, and the task still reports true.
     */
    private class RemoveAllSubscribedChannelsTask extends ModuleTask<Boolean> {

        public RemoveAllSubscribedChannelsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            boolean isSyncRequired = false;
            List<SubscribedChannel> channels = getSubscribedChannelsDao().getActive();
            for (SubscribedChannel channel : channels) {
                channel.setDeleted(true);
                channel.setSynced(false);
                if (!getSubscribedChannelsDao().update(channel)) {
                    String msg = "Could not update subscribed channel [Channel=" + channel.getName() + "].";
                    Logger.e(TAG, msg);
                } else {
                    Logger.i(TAG, "Unsubscribed from channel [" + channel.getName() + "].");
                    isSyncRequired = true;
                }
            }
            // One sync is requested after the loop, not per row, and only if at least one update
            // succeeded. For example, removing three channels triggers one sync.
            if (isSyncRequired) {
                getController().getSyncManager().syncSubscribedChannels();
            }
            setResult(true);
        }
    }

    /**
     * Soft-deletes only the given names that exist in the application channel table. A name
     * missing from that table is skipped silently, and a name with no subscription row only logs a
     * warning. Example: remove("news", "x"), where only news is an application channel and is
     * subscribed, flags news, ignores x, syncs once and returns true.
     */
    private class RemoveSubscribedChannelsTask extends ModuleTask<Boolean> {

        private List<String> mChannelNames;

        public RemoveSubscribedChannelsTask(ModuleManager moduleManager, List<String> channelNames) {
            super(moduleManager);
            mChannelNames = channelNames;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            boolean isSyncRequired = false;
            List<ApplicationChannel> channels = getApplicationChannelsDao().getByNameList(mChannelNames);
            for (ApplicationChannel channel : channels) {
                SubscribedChannel subscribedChannel = getSubscribedChannelsDao().getByName(channel.getName());
                if (subscribedChannel == null) {
                    String msg = "No subscribed channel to remove [Channel=" + channel.getName() + "].";
                    Logger.w(TAG, msg);
                } else {
                    // There is no isDeleted check here, so a row already flagged deleted is
                    // updated again and still counts toward isSyncRequired.
                    subscribedChannel.setDeleted(true);
                    subscribedChannel.setSynced(false);
                    if (!getSubscribedChannelsDao().update(subscribedChannel)) {
                        String msg = "Could not unsubscribe from channel [" + channel.getName() + "].";
                        Logger.e(TAG, msg);
                    } else {
                        Logger.i(TAG, "Unsubscribed from channel [" + channel.getName() + "].");
                        isSyncRequired = true;
                    }
                }
            }
            if (isSyncRequired) {
                getController().getSyncManager().syncSubscribedChannels();
            }
            setResult(true);
        }
    }

    /**
     * Inserts a row for an application channel that was never subscribed. It revives a
     * soft-deleted row by clearing the deleted flag and marking it unsynced. Rows that are already
     * active are left alone and trigger no sync. Names not yet in the local application table are
     * ignored, and the task reports true even if every insert or update failed.
     */
    private class SubscribeToChannelsTask extends ModuleTask<Boolean> {

        private List<String> mChannelNames;

        public SubscribeToChannelsTask(ModuleManager moduleManager, List<String> channelNames) {
            super(moduleManager);
            mChannelNames = channelNames;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            boolean isSyncRequired = false;
            List<ApplicationChannel> channels = getApplicationChannelsDao().getByNameList(mChannelNames);
            for (ApplicationChannel channel : channels) {
                SubscribedChannel subscribedChannel = getSubscribedChannelsDao().getByName(channel.getName());
                if (subscribedChannel == null) {
                    subscribedChannel = new SubscribedChannel();
                    subscribedChannel.setName(channel.getName());
                    if (!getSubscribedChannelsDao().insert(subscribedChannel)) {
                        String msg = "Could not subscribe to channel [Channel=" + channel.getName() + "].";
                        Logger.e(TAG, msg);
                    } else {
                        Logger.i(TAG, "Subscribed to channel [" + channel.getName() + "].");
                        isSyncRequired = true;
                    }
                } else if (subscribedChannel.isDeleted()) {
                    subscribedChannel.setDeleted(false);
                    subscribedChannel.setSynced(false);
                    if (!getSubscribedChannelsDao().update(subscribedChannel)) {
                        String msg = "Could not resubscribe to channel [Channel=" + channel.getName() + "].";
                        Logger.e(TAG, msg);
                    } else {
                        Logger.i(TAG, "Resubscribed to channel [" + channel.getName() + "].");
                        isSyncRequired = true;
                    }
                }
            }
            if (isSyncRequired) {
                getController().getSyncManager().syncSubscribedChannels();
            }
            setResult(true);
        }
    }

    /**
     * Returns true only when a row exists and is not soft-deleted, so a removal still waiting to
     * sync already reads as not subscribed. The application channel table is not consulted.
     */
    private class IsSubscribedToChannelTask extends ModuleTask<Boolean> {

        private String mChannel;

        public IsSubscribedToChannelTask(ModuleManager moduleManager, String channel) {
            super(moduleManager);
            mChannel = channel;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            SubscribedChannel channel = getSubscribedChannelsDao().getByName(mChannel);
            setResult(channel != null && !channel.isDeleted());
        }
    }

    /**
     * Wraps each row returned by getSubscribed into a ChannelImpl carrying only its name.
     */
    private class GetSubscribedChannelsTask extends ModuleTask<List<Channel>> {

        public GetSubscribedChannelsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            List<SubscribedChannel> subscribedChannels = getSubscribedChannelsDao().getSubscribed();
            List<Channel> channels = new ArrayList<>();
            for (SubscribedChannel subscribedChannel : subscribedChannels) {
                channels.add(new ChannelImpl(subscribedChannel.getName()));
            }
            // The name list is built only when full debug logging is allowed, one name per line,
            // with "[empty]" logged when there are none.
            if (Logger.isDebugFullAllowed()) {
                StringBuilder channelsString = new StringBuilder();
                for (Channel channel : channels) {
                    channelsString.append("\n").append(channel.getName());
                }
                String result = channelsString.toString();
                Logger.i(TAG, "Subscribed channels fetched: " + ((!TextUtils.isEmpty(result)) ? result : "[empty]"));
            }
            setResult(channels);
        }
    }

    private class GetApplicationChannelsTask extends ModuleTask<List<Channel>> {

        public GetApplicationChannelsTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            List<ApplicationChannel> applicationChannels = getApplicationChannelsDao().getAll();
            // The list is presized to the row count, since there is exactly one ChannelImpl per
            // application channel row.
            List<Channel> channels = new ArrayList<>(applicationChannels.size());
            for (ApplicationChannel applicationChannel : applicationChannels) {
                channels.add(new ChannelImpl(applicationChannel.getName()));
            }
            if (Logger.isDebugFullAllowed()) {
                StringBuilder channelsString = new StringBuilder();
                for (Channel channel : channels) {
                    channelsString.append("\n").append(channel.getName());
                }
                String result = channelsString.toString();
                Logger.i(TAG, "Application channels fetched: " + ((!TextUtils.isEmpty(result)) ? result : "[empty]"));
            }
            setResult(channels);
        }
    }
}
