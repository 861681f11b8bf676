/*
 * Manages key-value tags held in local storage through TagsDao and keeps them in step with a
 * server. Each public method checks its arguments on the calling thread, then hands the work to a
 * ModuleTask subclass that runs either synchronously, returning its result, or with a callback.
 * The write methods and syncTags pass the fair lock mLock to their task through withLock, while
 * the read methods do not. Removals only mark rows deleted and unsynced, then ask the sync manager
 * to sync tags. SyncTagsTask later uploads the active tags, reconciles local rows with the
 * server's reply and purges deleted rows.
 */
package com.wellevik;

import android.text.TextUtils;
import android.util.Pair;

import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.TagImpl;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.NetworkTask;
import com.wellevik.tasks.sync.UploadTagsTask;
import com.wellevik.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class TagManagerImpl extends AbstractModuleManager implements TagManager {
	private static final Tag TAG = Tag.TAGS;
	/**
	 * Most active, non-deleted tags allowed. AddTagsTask checks it against the stored active
	 * count, and SetTagsTask checks it against the size of the incoming list.
	 */
	private static final int TAGS_UPPER_LIMIT = 20;
	/**
	 * Fair lock, so waiting threads get it in arrival order. It is given to every public write
	 * task and to SyncTagsTask, and notifyTagsToResync holds it directly.
	 */
	private ReentrantLock mLock = new ReentrantLock(true);

	/**
	 * Package-privated constructor. DO NOT INITIALIZE IT.
	 */
	TagManagerImpl() {
		// do nothing.
	}

	/**
	 * Passing mLock lets the sync be ordered with the write tasks that receive the same lock.
	 */
	public boolean syncTags() {
		SyncTagsTask task = new SyncTagsTask(this).withLock(mLock);
		Boolean result = task.execute();
		// A null result is reported as false. Tasks that fail return without calling setResult.
		return result != null ? result : false;
	}

	/**
	 * Marks every stored tag unsynced and then asks the sync manager to sync, holding mLock across
	 * both steps. If marking fails, no sync is requested and only an error is logged.
	 */
	void notifyTagsToResync() {
		mLock.lock();
		try {
			if (getTagsDao().markAsUnsynced()) {
				Logger.i(TAG, "Marked all tags as unsynced.");
				getController().getSyncManager().syncTags();
			} else {
				Logger.e(TAG, "Could not mark all tags as unsynced.");
			}
		} finally {
			// Released in finally, so an exception from the DAO or the sync manager cannot leave
			// the fair lock held and block every later write.
			mLock.unlock();
		}
	}

	@Override
	public com.wellevik.models.Tag getTag(String tag) {
		// Returns null when the key has no row or its row is soft-deleted (see GetTagTask).
		return new GetTagTask(this, tag).execute();
	}

	@Override
	public void getTag(String tag, ResultCallback<com.wellevik.models.Tag> callback) {
		// An empty key is rejected like a null one, both with NullPointerException, before any
		// task is created.
		if (TextUtils.isEmpty(tag)) {
			throw new NullPointerException("Argument [tag] cannot be NULL or empty.");
		}
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		new GetTagTask(this, tag).execute(callback);
	}

	@Override
	public List<com.wellevik.models.Tag> getTags() {
		// Returns new TagImpl objects built from the active rows, so soft-deleted rows never
		// appear.
		return new GetTagsTask(this).execute();
	}

	@Override
	public void getTags(ResultCallback<List<com.wellevik.models.Tag>> callback) {
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		new GetTagsTask(this).execute(callback);
	}

	@Override
	public boolean hasTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			throw new NullPointerException("Argument [tag] cannot be NULL or empty.");
		}
		// A soft-deleted row reports false, the same as a key that was never stored.
		return new HasTagTask(this, tag).execute();
	}

	@Override
	public void hasTag(String tag, ResultCallback<Boolean> callback) {
		if (TextUtils.isEmpty(tag)) {
			throw new NullPointerException("Argument [tag] cannot be NULL or empty.");
		}
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		new HasTagTask(this, tag).execute(callback);
	}

	@Override
	public boolean addTags(Pair<String, String>... tags) {
		// The varargs become a list so that both overloads share the validation and task path of
		// addTags(List).
		List<Pair<String, String>> tagList = CollectionUtils.arrayToList(tags);
		return addTags(tagList);
	}

	@Override
	public void addTags(Callback callback, Pair<String, String>... tags) {
		List<Pair<String, String>> tagList = CollectionUtils.arrayToList(tags);
		addTags(callback, tagList);
	}

	@Override
	public boolean addTags(List<Pair<String, String>> tags) {
		// Validation throws before any task exists, so invalid input never reaches storage.
		validateTags(tags);
		AddTagsTask task = new AddTagsTask(this, tags);
		task.withLock(mLock);
		Boolean result = task.execute();
		return result != null ? result : false;
	}

	@Override
	public void addTags(Callback callback, List<Pair<String, String>> tags) {
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		// Invalid input throws here instead of reaching the callback.
		validateTags(tags);
		new AddTagsTask(this, tags).withLock(mLock).execute(callback);
	}

	/**
	 * Validates the tags with following rules:
	 * <ol>
	 * <li>{@code Key} parameter cannot be empty or more than 50 characters.</li>
	 * <li>{@code Key} parameter can only contain alpha-numeric, hyphen("-") and underscore("_") character.</li>
	 * <li>{@code Value} cannot be more than 255 characters.</li>
	 * </ol>
	 *
	 * @param tags Tags to validate
	 * @throws NullPointerException if <code>tags</code> is null or empty
	 * @throws IllegalStateException if <code>tags</code> do not match validation rules
	 */
	private void validateTags(List<Pair<String, String>> tags)
			throws NullPointerException, IllegalStateException {
		// The addTags and setTags paths run this validation. removeTags checks only for null.
		if (tags == null || tags.isEmpty()) {
			throw new NullPointerException("Argument [tags] cannot be NULL or empty.");
		}
		// A key must be 1 to 50 letters, digits, hyphens or underscores. For example user_id
		// passes, while a key containing a space fails, and so does an empty key.
		String keyPatternString = "^[A-Za-z0-9-_]{1,50}$";
		Pattern keyPattern = Pattern.compile(keyPatternString);
		for (Pair<String, String> tag : tags) {
			String key;
			// A null key is replaced by the empty string, which fails the {1,50} length, so it is
			// rejected. The message still prints Key=null.
			if (tag.first != null) {
				key = tag.first;
			} else {
				key = "";
			}
			if (!keyPattern.matcher(key).matches()) {
				throw new IllegalStateException("Tag [Key=" + tag.first +
						"] does not match pattern [" + keyPatternString + "].");
			}
			String value = tag.second;
			// A null value is accepted. A 255-character value passes and a 256-character value
			// throws.
			if (value != null) {
				if (value.length() > 255) {
					throw new IllegalStateException("Tag value cannot be more than 255 character long..");
				}
			}
		}
	}

	@Override
	public boolean removeTags(String... tags) {
		List<String> tagsList = CollectionUtils.arrayToList(tags);
		return removeTags(tagsList);
	}

	@Override
	public void removeTags(Callback callback, String... tags) {
		List<String> tagsList = CollectionUtils.arrayToList(tags);
		removeTags(callback, tagsList);
	}

	@Override
	public boolean removeTags(List<String> tags) {
		// Unlike addTags, an empty list is allowed and simply marks nothing. Null entries inside
		// it are skipped by RemoveTagsTask.
		if (tags == null) {
			throw new NullPointerException("Argument [tags] cannot be NULL.");
		}
		RemoveTagsTask task = new RemoveTagsTask(this, tags);
		task.withLock(mLock);
		Boolean result = task.execute();
		return result != null ? result : false;
	}

	@Override
	public void removeTags(Callback callback, List<String> tags) {
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		if (tags == null) {
			throw new NullPointerException("Argument [tags] cannot be NULL.");
		}
		new RemoveTagsTask(this, tags).withLock(mLock).execute(callback);
	}

	@Override
	public boolean removeAllTags() {
		// Soft-deletes every active row through RemoveAllTagsTask. The result is false if any row
		// could not be updated.
		RemoveAllTagsTask task = new RemoveAllTagsTask(this);
		task.withLock(mLock);
		Boolean result = task.execute();
		return result != null ? result : false;
	}

	@Override
	public void removeAllTags(Callback callback) {
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		new RemoveAllTagsTask(this).withLock(mLock).execute(callback);
	}

	@Override
	public boolean setTags(Pair<String, String>... tags) {
		List<Pair<String, String>> tagsList = CollectionUtils.arrayToList(tags);
		return setTags(tagsList);
	}

	@Override
	public void setTags(Callback callback, Pair<String, String>... tags) {
		List<Pair<String, String>> tagsList = CollectionUtils.arrayToList(tags);
		setTags(callback, tagsList);
	}

	@Override
	public boolean setTags(List<Pair<String, String>> tags) {
		// An empty list passes these checks. It removes every tag and adds none.
		if (tags == null) {
			throw new NullPointerException("Argument [tags] cannot be NULL.");
		}
		// Validation runs only for a non-empty list, because validateTags throws on empty input.
		if (!tags.isEmpty()) {
			validateTags(tags);
		}
		SetTagsTask task = new SetTagsTask(this, tags);
		task.withLock(mLock);
		Boolean result = task.execute();
		return result != null ? result : false;
	}

	@Override
	public void setTags(Callback callback, List<Pair<String, String>> tags) {
		if (callback == null) {
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		}
		if (tags == null) {
			throw new NullPointerException("Argument [tags] cannot be NULL.");
		}
		if (!tags.isEmpty()) {
			validateTags(tags);
		}
		new SetTagsTask(this, tags).withLock(mLock).execute(callback);
	}

	/**
	 * Returns the database manager instance. This acts a Shortener to access the database instance as usual call to
	 * access it is somewhat lengthy.
	 *
	 * @return Database Manager instance
	 */
	private DatabaseManager getDatabaseManager() {
		return getController().getDatabaseManager();
	}

	/**
	 * Returns the tags data access object. This acts a Shortener to access the tags data access object as usual call to
	 * access it is somewhat lengthy.
	 *
	 * @return Tags data access object
	 */
	private TagsDao getTagsDao() {
		return getController().getDatabaseManager().getTagsDao();
	}

	/**
	 * Uploads the active tags when any row is unsynced, then reconciles local storage with the map
	 * the server returns. It first calls cleanLocalTags with that map and the uploaded list, then
	 * cleanDeletedTags, and the task fails at the first step that does not succeed.
	 */
	private class SyncTagsTask extends ModuleTask<Boolean> {

		public SyncTagsTask(ModuleManager moduleManager) {
			super(moduleManager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			// First check if there is any data available to sync. If there is none, there is no need to send an API
			// hit.
			if (!getTagsDao().hasUnsyncedData()) {
				// With nothing unsynced, the task is cancelled but still reports true, so syncTags
				// returns true without a network call.
				cancelTask("No tags to sync.");
				setResult(true);
				return;
			}
			// get the local tags to compare them later
			List<com.wellevik.models.database.Tag> localTags = getTagsDao().getActive();
			// upload the tags to server for syncing
			UploadTagsTask task = new UploadTagsTask(getController(), localTags);
			// get the result so the local tags can be cleaned against it
			Map<String, String> serverTagsMap = task.execute();
			// On a failed upload neither cleaning step runs, so local rows are left as they were.
			if (task.getStatus() == NetworkTask.Status.FAILED) {
				// in case the task fails, it may be because device is deleted.
				if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
					// A device-deleted failure is reported to the device manager before this task
					// fails with the same reason.
					getController().getDeviceManager().notifyDeviceDeletedFromServer();
				}
				failTask(task.getFailureReason());
				setResult(false);
				return;
			} else if (!getTagsDao().cleanLocalTags(serverTagsMap, localTags)) {
				failTask("Cleaning tags after sync failed.");
				setResult(false);
				return;
			} else if (!getTagsDao().cleanDeletedTags()) {
				failTask("Cleaning deleted tags failed.");
				setResult(false);
				return;
			}
			setResult(true);
		}

	}

	/**
	 * Replaces the whole tag set. Inside one database transaction it runs RemoveAllTagsTask and
	 * then AddTagsTask, and rolls back if either reports failure.
	 */
	private class SetTagsTask extends ModuleTask<Boolean> {
		private List<Pair<String, String>> mTags;

		public SetTagsTask(ModuleManager moduleManager, List<Pair<String, String>> tags) {
			super(moduleManager);
			mTags = tags;
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			// The check uses the list size before touching storage. For example, 21 pairs fail at
			// once, while 20 pairs proceed, and duplicate keys still count toward the size.
			if (mTags.size() > TAGS_UPPER_LIMIT) {
				failTask("Cannot set tags as they exceeded the limit [" + TAGS_UPPER_LIMIT + "].");
			} else {
				getDatabaseManager().beginTransaction();
				try {
					// The inner tasks run synchronously here. Their failures are turned into
					// IllegalStateException so that the single catch below handles the rollback.
					RemoveAllTagsTask removeAllTagsTask = new RemoveAllTagsTask(TagManagerImpl.this);
					removeAllTagsTask.execute();
					if (!removeAllTagsTask.isSuccessful()) {
						throw new IllegalStateException("Could not delete tags before adding new ones.");
					}
					AddTagsTask addTagsTask = new AddTagsTask(TagManagerImpl.this, mTags);
					addTagsTask.execute();
					if (!addTagsTask.isSuccessful()) {
						throw new IllegalStateException("Could not set tags.", addTagsTask.getFailureReason());
					}
					getDatabaseManager().commitTransaction();
				} catch (IllegalStateException ex) {
					// After a rollback the task fails with the exception and sets no result, so
					// the public setTags returns false.
					getDatabaseManager().rollbackTransaction();
					failTask(ex);
					return;
				}
				// The inner tasks may already have requested a sync. This call requests one after
				// the commit as well.
				getController().getSyncManager().syncTags();
				setResult(true);
			}
		}
	}

	/**
	 * Callback which adds the tags supplied in the constructor once all tags have been removed.
	 */
	private class RemoveAllTagsCallback implements Callback {
		private Callback mCallback;
		private List<Pair<String, String>> mTags;

		RemoveAllTagsCallback(Callback callback, List<Pair<String, String>> tags) {
			mCallback = callback;
			mTags = tags;
		}

		@Override
		public void onSuccess() {
			// With nothing to add, success is forwarded at once. Otherwise the public addTags
			// overload runs, which validates again and reports its own outcome to the wrapped
			// callback.
			if (mTags == null || mTags.isEmpty()) {
				mCallback.onSuccess();
			} else {
				addTags(mCallback, mTags);
			}
		}

		@Override
		public void onFailure(WelleVikError error) {
			mCallback.onFailure(error);
		}
	}

	/**
	 * Marks all active tags as deleted.
	 */
	private class RemoveAllTagsTask extends ModuleTask<Boolean> {

		public RemoveAllTagsTask(ModuleManager moduleManager) {
			super(moduleManager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			boolean isSyncRequired = false;
			String failure = null;
			// Only active rows are marked. Each becomes deleted and unsynced so that a later sync
			// can upload the removal.
			List<com.wellevik.models.database.Tag> tags = getTagsDao().getActive();
			for (com.wellevik.models.database.Tag tag : tags) {
				tag.setDeleted(true);
				tag.setSynced(false);
				// A failed update is logged, and the task fails once all tags were tried.
				if (!getTagsDao().update(tag)) {
					String msg = "Could not delete tag [Key=" + tag.getKey() + "].";
					Logger.e(TAG, msg);
					failure = msg;
				} else {
					Logger.i(TAG, "Deleted tag [Key=" + tag.getKey() + "].");
					isSyncRequired = true;
				}
			}
			// trigger sync if it is required
			if (isSyncRequired) {
				// A sync is requested when at least one row changed, even if another row failed,
				// so the successful deletions still get uploaded.
				getController().getSyncManager().syncTags();
			}
			if (failure != null) {
				// failure holds only the message of the last row that failed.
				failTask(failure);
				return;
			}
			setResult(true);
		}
	}

	/**
	 * Soft-deletes each listed key that has a stored row. Null keys and unknown keys are skipped,
	 * and failed updates are only logged, so the task sets no failure and ends with true.
	 */
	private class RemoveTagsTask extends ModuleTask<Boolean> {
		private List<String> mTags;

		public RemoveTagsTask(ModuleManager moduleManager, List<String> tags) {
			super(moduleManager);
			mTags = tags;
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			boolean isSyncRequired = false;
			for (String tag : mTags) {
				if (tag != null) {
					// A row that is already deleted is not skipped here. It is marked again and
					// causes a sync request.
					com.wellevik.models.database.Tag tagModel = getTagsDao().getByKey(tag);
					if (tagModel == null) {
						String msg = "No tag to remove [Key=" + tag + "].";
						Logger.w(TAG, msg);
						continue;
					}
					tagModel.setDeleted(true);
					tagModel.setSynced(false);
					if (!getTagsDao().update(tagModel)) {
						String msg = "Could not delete tag [Key=" + tag + "].";
						Logger.e(TAG, msg);
					} else {
						Logger.i(TAG, "Deleted tag [Key=" + tag + "].");
						isSyncRequired = true;
					}
				}
			}
			if (isSyncRequired) {
				getController().getSyncManager().syncTags();
			}
			setResult(true);
		}
	}

	/**
	 * Adds or replaces the specified tags to the local tags list.
	 */
	private class AddTagsTask extends ModuleTask<Boolean> {
		private List<Pair<String, String>> mTags;

		public AddTagsTask(ModuleManager moduleManager, List<Pair<String, String>> tags) {
			super(moduleManager);
			mTags = tags;
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			// keep track of tags count so we don't go over the limit
			int currentTagsCount = getTagsDao().getActiveCount();
			boolean isSyncRequired = false;
			// Inserts and updates share one transaction, so the limit exception below rolls back
			// this batch's transaction as a whole.
			getDatabaseManager().beginTransaction();
			try {
				for (Pair<String, String> tag : mTags) {
					// The limit applies only to a key that is not active yet. With 20 active tags,
					// updating an active key still passes.
					com.wellevik.models.database.Tag storedTag = (tag.first != null) ? getTagsDao().getByKey(tag.first) : null;
					// Example with 19 active tags and two new keys a and b: a passes at 19 and
					// raises the count to 20, then b meets 20 with no stored row and throws. A key
					// whose stored row is soft-deleted counts as new in this check.
					if (currentTagsCount >= TAGS_UPPER_LIMIT && (storedTag == null || storedTag.isDeleted())) {
						throw new IllegalStateException("Cannot add more tags as you have exceeded the tag limit "
								+ "[" + TAGS_UPPER_LIMIT + "].");
					}
					String tagKey = tag.first;
					String tagValue = tag.second;
					// first check if tag already exists
					if (tagKey != null) {
						com.wellevik.models.database.Tag tagModel = storedTag;
						if (tagModel == null) { // doesn't exist, so create new one.
							tagModel = new com.wellevik.models.database.Tag();
							tagModel.setKey(tagKey);
							tagModel.setValue(tagValue);
							if (!getTagsDao().insert(tagModel)) {
								String msg = "Could not add tag [Key=" + tagKey + ", Value=" + tagValue + "].";
								Logger.e(TAG, msg);
								// A failed insert is logged and not counted, and the loop moves
								// on, so the other rows in the batch are still committed.
								continue;
							}
							Logger.i(TAG, "Added tag [Key=" + tagKey + ", Value=" + tagValue + "].");
							isSyncRequired = true;
							currentTagsCount++;
						} else { // already exists, so update it
							boolean isReAddition = false;
							if (tagModel.isDeleted()) {
								tagModel.setDeleted(false);
								Logger.i(TAG, "Re-adding tag [Key=" + tagKey + "].");
								isReAddition = true;
							}
							// Any existing row, active or deleted, is set unsynced with the new
							// value, even when the value is unchanged.
							tagModel.setSynced(false);
							tagModel.setValue(tagValue);
							if (!getTagsDao().update(tagModel)) {
								String msg = "Could not update tag [Key=" + tagKey + ", Value=" + tagValue + "].";
								Logger.e(TAG, msg);
							} else {
								Logger.i(TAG, "Updated tag [Key=" + tagKey + ", Value=" + tagValue + "].");
								isSyncRequired = true;
								// only a re-added tag increases the active count, an updated one was already counted
								if (isReAddition) {
									currentTagsCount++;
								}
							}
						}

					}
				}
				getDatabaseManager().commitTransaction();
			} catch (IllegalStateException ex) {
				getDatabaseManager().rollbackTransaction();
				failTask(ex);
				return;
			}
			// The sync is requested only after a successful commit and only if some row was
			// written.
			if (isSyncRequired) {
				getController().getSyncManager().syncTags();
			}
			setResult(true);
		}
	}

	private class HasTagTask extends ModuleTask<Boolean> {
		private String mTag;

		public HasTagTask(ModuleManager moduleManager, String tag) {
			super(moduleManager);
			mTag = tag;
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			com.wellevik.models.database.Tag tag = getTagsDao().getByKey(mTag);
			// A missing row or a soft-deleted row both give false.
			setResult(tag != null && !tag.isDeleted());
		}
	}

	private class GetTagsTask extends ModuleTask<List<com.wellevik.models.Tag>> {
		public GetTagsTask(ModuleManager moduleManager) {
			super(moduleManager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			List<com.wellevik.models.database.Tag> tagModels = getTagsDao().getActive();
			List<com.wellevik.models.Tag> tags = new ArrayList<>();
			for (com.wellevik.models.database.Tag tagModel : tagModels) {
				tags.add(new TagImpl(tagModel.getKey(), tagModel.getValue()));
			}
			// The listing is built only when full debug logging is on. With no tags the joined
			// string is empty and is logged as [empty].
			if (Logger.isDebugFullAllowed()) {
				StringBuilder tagsString = new StringBuilder();
				for (com.wellevik.models.Tag tag : tags) {
					tagsString.append("\n").append(tag.getKey()).append("=").append(tag.getValue());
				}
				String result = tagsString.toString();
				Logger.i(TAG, "Tags fetched: " + (TextUtils.isEmpty(result) ? "[empty]" : result));
			}
			setResult(tags);
		}
	}

	private class GetTagTask extends ModuleTask<com.wellevik.models.Tag> {
		private String mTag;

		public GetTagTask(ModuleManager moduleManager, String tag) {
			super(moduleManager);
			mTag = tag;
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			com.wellevik.models.database.Tag tag = getTagsDao().getByKey(mTag);
			// A soft-deleted row is treated as missing and gives null, matching HasTagTask.
			if (tag == null || tag.isDeleted()) {
				setResult(null);
			} else {
				setResult(new TagImpl(tag.getKey(), tag.getValue()));
			}
		}
	}
}
