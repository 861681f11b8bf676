package com.wellevik;

import android.text.TextUtils;

import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.network.GetDeviceResponse;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.tasks.DeleteMsisdnTask;
import com.wellevik.tasks.GetDeviceTask;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.RegisterDeviceTask;
import com.wellevik.tasks.SendMsisdnVerificationPinTask;
import com.wellevik.tasks.UpdateDeviceTask;
import com.wellevik.tasks.VerifyMsisdnTask;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Owns the stored credentials, Device Key, alias, identifier and MSISDN. Methods that change this
 * state take the fair lock mLock, either directly or by passing it to the task that does the work.
 */
public class DeviceManager extends AbstractModuleManager {
	private static final Tag TAG = Tag.GENERAL;

	/**
	 * Device Key validity period in milli-seconds
	 */
	private static final int DEVICE_KEY_VALIDITY_PERIOD = 24 * 60 * 60 * 1000; // 1 day
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. An int can hold periods up to about 24 days, so a
	 * longer period needs a long.
	 */
	private static final int DEVICE_DETAILS_VALIDITY_PERIOD = 24 * 60 * 60 * 1000; // 1 day
	private static final String DEFAULT_API_URL = "https://wellevik.com/api/v2/";

	/**
	 * The lock must be reentrant. Inside tryRefreshDeviceKey, notifyDeviceDeletedFromServer
	 * reaches invalidateDeviceKey, which locks mLock again while it is already held. Fair mode
	 * hands the lock to waiting threads in arrival order.
	 */
	private ReentrantLock mLock = new ReentrantLock(true);

	DeviceManager() {
		// stay package-local
	}

	/**
	 * Store the provided credentials
	 * 
	 * @throws WelleVikError
	 */
	void handleCredentials(final String applicationKey, final String limitedApiKey, String baseApiUrl) throws WelleVikError {
		mLock.lock();
		try {
			final String storedApplicationKey = getApplicationKey();
			final String storedLimitedApiKey = getLimitedApiKey();
			final String storedBaseApiUrl = getBaseApiUrl();

			// An empty stored key counts as changed, so the first call always resets the database
			// and stores the keys. A null argument against a stored key also counts as changed.
			final boolean applicationKeyHasChanged = TextUtils.isEmpty(storedApplicationKey) || storedApplicationKey.equals(applicationKey) == false;
			final boolean limitedApiKeyHasChanged = TextUtils.isEmpty(storedLimitedApiKey) || storedLimitedApiKey.equals(limitedApiKey) == false;
			boolean baseApiUrlHasChanged = false;

			// A null URL keeps the stored one, or falls back to DEFAULT_API_URL when none is
			// stored. A non-null URL is checked for emptiness and a trailing '/'. These checks
			// throw before anything is written, so the stored state stays as it was.
			if (baseApiUrl != null) {
				if (baseApiUrl.isEmpty()) {
					throw new PmaNetworkError("Specified base API URL cannot be empty.");
				} else if (baseApiUrl.endsWith("/") == false) {
					throw new PmaNetworkError("Specified base API URL must end with ['/'].");
				}
				baseApiUrlHasChanged = TextUtils.isEmpty(storedBaseApiUrl) || storedBaseApiUrl.equals(baseApiUrl) == false;
			} else if (TextUtils.isEmpty(storedBaseApiUrl)) {
				baseApiUrlHasChanged = true;
				baseApiUrl = DEFAULT_API_URL;
			} else {
				baseApiUrl = storedBaseApiUrl;
			}

			// Any change wipes all stored state, including the Device Key, before the three
			// credentials are written. The three writes share one transaction, so either all of
			// them persist or none do.
			if (applicationKeyHasChanged || limitedApiKeyHasChanged || baseApiUrlHasChanged) {
				// reset application
				getDatabaseManager().reset();

				getDatabaseManager().beginTransaction();
				try {
					if (getDeviceInfoDao().setApplicationKey(applicationKey) == false) {
						throw new PmaDatabaseError("Could not persist Application Key.");
					} else if (getDeviceInfoDao().setLimitedApiKey(limitedApiKey) == false) {
						throw new PmaDatabaseError("Could not persist Limited API Key.");
					} else if (getDeviceInfoDao().setBaseApiUrl(baseApiUrl) == false) {
						throw new PmaDatabaseError("Could not persist Base API url.");
					}

					getDatabaseManager().commitTransaction();
				} catch(PmaDatabaseError pmaDatabaseError) {
					// Roll back first, then rethrow, so the caller sees the failure and no partial
					// credential set is committed.
					getDatabaseManager().rollbackTransaction();
					throw pmaDatabaseError;
				}
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Validate stored credentials to ensure everything is OK
	 * 
	 * @throws WelleVikError
	 */
	void validateStoredCredentials() throws WelleVikError {
		mLock.lock();
		try {
			// ensure Application and Limited API keys are intact
			if (TextUtils.isEmpty(getApplicationKey()) || TextUtils.isEmpty(getLimitedApiKey())) {
				throw new WelleVikError("Cannot initialize WelleVik SDK as Application Key and/or Limited API Key are missing. Probably, uninitialize() was called.");
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Prefetch the Device Key (if necessary) and persist it to the database. If a Device Key is already present in the database, no actions are taken by this method.
	 */
	public void prefetchDeviceKey(String applicationKey) {
		// Runs synchronously under mLock. The task does nothing when a Device Key is already
		// stored.
		new PrefetchDeviceKeyTask(this, applicationKey).withLock(mLock).execute();
	}

	/**
	 * Prefetch the Device Key (if necessary) and persist it to the database. If a Device Key is already present in the database, no actions are taken by this method.
	 * <p>
	 * This method executes the process in an <b>asynchronous</b> manner.
	 */
	void prefetchDeviceKeyAsync(String applicationKey) {
		// Passing a null Callback selects the asynchronous execute, and no result is reported
		// back.
		new PrefetchDeviceKeyTask(this, applicationKey).withLock(mLock).execute((Callback) null);
	}
	
	void refreshSdkManualInitializationDate() {
		if (getDeviceInfoDao().refreshSdkManualInitializationDate()) {
			Logger.i(TAG, "SDK's manual initialization date set to current time.");
		} else {
			Logger.e(TAG, "Could not refresh SDK's manual initialization date.");
		}
	}
	
	public boolean syncDeviceInfo() {
		SyncDeviceInfoTask task = new SyncDeviceInfoTask(this).withLock(mLock);
		Boolean result = task.execute();
		// A null task result is reported as false.
		return result != null ? result.booleanValue() : false;
	}
	
	/**
	 * Check the status of the stored Device Key on the server, and invalidate it in-case it should. If the stored Device Key has been invalidated (or there isn't one in the database), a new Device Key will be registered.
	 * 
	 * @return Whether the refresh procedure was successful
	 */
	public boolean tryRefreshDeviceKey() {
		// Flow: skip if the key was validated within the last day; otherwise check it on the
		// server. If the server says the device was deleted, clear everything and register again.
		// Any other failure returns false without registering. With no stored key, register
		// straight away.
		mLock.lock();
		try {
			final String applicationKey = getApplicationKey();
			final String deviceKey = getDeviceKey();
			
			if (TextUtils.isEmpty(deviceKey) == false) {
				// check Device Key against the server
				
				// check if we really have to do anything
				if (isDeviceKeyUpToDate()) {
					return true; // no action needed as the stored Device Key seems to be recently validated and up-to-date
				}
				// get the latest Device Details from the server
				GetDeviceTask getDeviceTask = new GetDeviceTask(getController(), applicationKey, deviceKey);
				GetDeviceResponse getDeviceResponse = getDeviceTask.execute();
				
				if (getDeviceTask.isSuccessful() == true) {
					// persist device key update date (refresh it even if the previous key was used)
					if (getDeviceInfoDao().setDeviceKeyUpdated(new Date()) == true) {
						Logger.d(TAG, "Device Key update date was successfully persisted.");
					} else {
						Logger.e(TAG, "Persisting Device Key update date failed.");
					}
					
					// just check Push Token with the server
					String serverGcmToken = getDeviceResponse.getData().getToken();
					getPushNotificationManager().validateGcmTokenFromServer(serverGcmToken);
					
					return true; // it's all good, Device Key is valid and active
				} else if (getDeviceTask.getFailureReason() instanceof PmaDeviceDeletedError) {
					// This clears the Device Key and flags channels, tags, reports and the GCM
					// token for resync. Execution then falls through to registration.
					notifyDeviceDeletedFromServer(); // invalidate the Stored Device Key, but continue below
				} else {
					return false; // network error while checking status of Device Key
				}
			}
			
			// register new Device Key
			RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(getController(), applicationKey);
			String newDeviceKey = registerDeviceTask.execute();
			
			// setDeviceKey also stamps the update date, so another call within a day returns early
			// without contacting the server.
			if (registerDeviceTask.isSuccessful() && setDeviceKey(newDeviceKey) == true) {
				// registration was successful
				return true;
			}
			
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Same one-day skip as tryRefreshDeviceKey. A deleted device is invalidated here, but no new
	 * key is registered, and the call returns false.
	 */
	public boolean tryRefreshDeviceDetails() {
		mLock.lock();
		try {
			if (isDeviceDetailsUpToDate()) {
				return true;
			}
			
			UpdateDeviceTask updateDeviceTask = new UpdateDeviceTask(getController());
			updateDeviceTask.execute();
			if (updateDeviceTask.isSuccessful() == true) {
				if (getDeviceInfoDao().setDeviceDetailsUpdated(new Date()) == true) {
					Logger.d(TAG, "Device details update date was successfully persisted.");
				} else {
					Logger.e(TAG, "Persisting Device details update date failed.");
				}
				return true;
			} else if (updateDeviceTask.getFailureReason() instanceof PmaDeviceDeletedError) {
				notifyDeviceDeletedFromServer();
			}
			return false;
		} finally {
			mLock.unlock();
		}
	}
	
	private boolean isDeviceKeyUpToDate() {
		Date deviceKeyUpdatedDate = getDeviceInfoDao().getDeviceKeyUpdated();
		
		// assign the date which is definitely earlier than Device Key's update date if necessary
		if (deviceKeyUpdatedDate == null) {
			// The deprecated Date(year - 1900, month, day) constructor gives 1 January 1900. The
			// difference from now is then far beyond one day, so a missing date always counts as
			// stale.
			deviceKeyUpdatedDate = new Date(0, 0, 1); // just a very old date
		}
		
		Date now = new Date();
		
		// Example: a key updated 23 h ago gives 82,800,000 < 86,400,000, so it is up to date. A
		// date in the future gives a negative difference, which also counts as up to date.
		if (now.getTime() - deviceKeyUpdatedDate.getTime() < DEVICE_KEY_VALIDITY_PERIOD) {
			return true; // the stored Device Key seems to be recently validated and up-to-date
		}
		
		return false;
	}

	private boolean isDeviceDetailsUpToDate() {
		Date deviceDetailsUpdatedDate = getDeviceInfoDao().getDeviceDetailsUpdated();

		// assign the date which is definitely earlier than Device details' update date if necessary
		if (deviceDetailsUpdatedDate == null) {
			deviceDetailsUpdatedDate = new Date(0, 0, 1); // just a very old date
		}

		Date now = new Date();

		if (now.getTime() - deviceDetailsUpdatedDate.getTime() < DEVICE_DETAILS_VALIDITY_PERIOD) {
			return true; // the stored Device Info seems to be recently validated and up-to-date
		}

		return false;
	}

	/**
	 * Callers need not hold mLock; invalidateDeviceKey takes the lock itself. The Device Key is
	 * cleared first, then dependent server-side state is marked for resync.
	 */
	public void notifyDeviceDeletedFromServer() {
		// invalidate the Device Key
		invalidateDeviceKey();
		
		// invalidate Channels
		ChannelManagerImpl channelManager = (ChannelManagerImpl) getController().getChannelManager();
		channelManager.notifySubscribedChannelsToResync();
		
		// invalidate Tags
		TagManagerImpl tagManager = (TagManagerImpl) getController().getTagManager();
		tagManager.notifyTagsToResync();
		
		// invalidate push notification Client side Read Reports
		getPushNotificationManager().notifyPushReportsToInvalidate();
		
		// invalidate current GCM Token
		getPushNotificationManager().notifyGcmTokenToInvalidate();
	}
	
	/**
	 * Registers using the Application Key passed in, not the stored one. It is cancelled when a
	 * key exists. It fails with PmaNetworkError when registration fails and with PmaDatabaseError
	 * when the key cannot be stored.
	 */
	private class PrefetchDeviceKeyTask extends ModuleTask<Void> {
		private String mApplicationKey;
		
		public PrefetchDeviceKeyTask(ModuleManager moduleManager, String applicationKey) {
			super(moduleManager);
			mApplicationKey = applicationKey;
		}
		
		@Override
		protected void onExecute(ModuleManager moduleManager) {
			// check if we already have a Device Key stored
			String existingDeviceKey = getDeviceKey();
			if (TextUtils.isEmpty(existingDeviceKey) == false) {
				// we have a Device Key, so no need to talk to the server
				cancelTask("Device Key is already available.");
				return;
			}
			
			RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(DeviceManager.this.getController(), mApplicationKey);
			String deviceKey = registerDeviceTask.execute();
			
			if (registerDeviceTask.isSuccessful() == false) {
				failTask(new PmaNetworkError());
			} else if (setDeviceKey(deviceKey) == false) {
				failTask(new PmaDatabaseError());
			}
		}
	}

	private class SyncDeviceInfoTask extends ModuleTask<Boolean> {
		public SyncDeviceInfoTask(ModuleManager moduleManager) {
			super(moduleManager);
		}
		
		@Override
		protected void onExecute(final ModuleManager moduleManager) {
			// Cancelled but still reporting true, so syncDeviceInfo treats "nothing to send" as
			// success.
			if (hasUnsyncedData() == false) {
				cancelTask("No changes were made to device details.");
				setResult(true);
				return;
			}
			
			UpdateDeviceTask updateDeviceTask = new UpdateDeviceTask(DeviceManager.this.getController());
			updateDeviceTask.execute();

			if (updateDeviceTask.isSuccessful() == true) {
				getDeviceInfoDao().markAsSynced();
				setResult(true);
			} else {
				if (updateDeviceTask.getFailureReason() instanceof PmaDeviceDeletedError) {
					notifyDeviceDeletedFromServer();
				}

				// The failure reason is forwarded, and the result is false so syncDeviceInfo
				// returns false.
				failTask(updateDeviceTask.getFailureReason());
				setResult(false);
			}
		}
	}
	
	public String getApplicationKey() {
		return getDeviceInfoDao().getApplicationKey();
	}
	
	public String getLimitedApiKey() {
		return getDeviceInfoDao().getLimitedApiKey();
	}
	
	public String getBaseApiUrl() {
		return getDeviceInfoDao().getBaseApiUrl();
	}

	public String getDeviceKey() {
		return getDeviceInfoDao().getDeviceKey();
	}
	
	/**
	 * Writes the key and its update date in one transaction. A null key clears the key but still
	 * stamps the date. Takes no lock itself; tryRefreshDeviceKey and invalidateDeviceKey call it
	 * while holding mLock. Returns false instead of throwing.
	 */
	private boolean setDeviceKey(String deviceKey) {
		boolean success = false;

		getDatabaseManager().beginTransaction();
		try {
			if (getDeviceInfoDao().setDeviceKey(deviceKey) == false) {
				throw new PmaDatabaseError("Could not persist Device Key.");
			} else if (getDeviceInfoDao().setDeviceKeyUpdated(new Date()) == false) {
				throw new PmaDatabaseError("Could not persist Device Key update date.");
			}

			getDatabaseManager().commitTransaction();
			
			success = true;
			Logger.i(TAG, "Device Key set to [" + deviceKey + "].");
		} catch (PmaDatabaseError pmaDatabaseError) {
			getDatabaseManager().rollbackTransaction();
			Logger.log(TAG, "Could not set Device Key.", pmaDatabaseError);
		}
		
		return success;
	}
	
	private void invalidateDeviceKey() {
		mLock.lock();
		try {
			if (setDeviceKey(null) == true) {
				Logger.i(TAG, "Invalidated Device Key.");
			} else {
				Logger.e(TAG, "Could not invalidate Device Key.");
			}
		} finally {
			mLock.unlock();
		}
	}

	public String getAlias() {
		return getDeviceInfoDao().getAlias();
	}

	public void setAlias(String alias) {
		mLock.lock();
		try {
			String previousAlias = null;
			// The previous value is read only when the full debug message will include it.
			if (Logger.isDebugFullAllowed()) {
				previousAlias = getDeviceInfoDao().getAlias();
			}
			
			if (getDeviceInfoDao().setAlias(alias) == true) {
				String msg;
				
				if (Logger.isDebugFullAllowed()) {
					msg = "Changed Device Alias from [" + previousAlias + "] to [" + alias + "].";
				} else {
					msg = "Changed Device Alias to [" + alias + "].";
				}
				
				getController().getLogManager().addSdkLog(msg);
				Logger.i(TAG, msg);

				// A successful change is pushed to the server through the SyncManager while mLock
				// is still held.
				getController().getSyncManager().syncDeviceInfo();
			} else {
				String msg = "Could not change Device Alias to [" + alias + "].";
				getController().getLogManager().addSdkLog(msg);
				Logger.e(TAG, msg);
			}
		} finally {
			mLock.unlock();
		}
	}
	
	public String getIdentifier() {
		return getDeviceInfoDao().getIdentifier();
	}
	
	void setIdentifier(String identifier) {
		mLock.lock();
		try {
			String previousIdentifier = null;
			if (Logger.isDebugFullAllowed()) {
				previousIdentifier = getDeviceInfoDao().getIdentifier();
			}
			
			// On success the change is logged to the SDK log and Logger, then synced, the same as
			// setAlias.
			if (getDeviceInfoDao().setIdentifier(identifier) == true) {
				String msg;
				
				if (Logger.isDebugFullAllowed()) {
					msg = "Changed Device Identifier from [" + previousIdentifier + "] to [" + identifier + "].";
				} else {
					msg = "Changed Device Identifier to [" + identifier + "].";
				}
				
				getController().getLogManager().addSdkLog(msg);
				Logger.i(TAG, msg);

				getController().getSyncManager().syncDeviceInfo();
			} else {
				String msg = "Could not change Device Identifier to [" + identifier + "].";
				getController().getLogManager().addSdkLog(msg);
				Logger.e(TAG, msg);
			}
		} finally {
			mLock.unlock();
		}
	}

	public String getMsisdn() {
		return getDeviceInfoDao().getMsisdn();
	}

	/**
	 * Asynchronous; the callback receives the string returned by the verification pin request.
	 */
	public void sendMsisdnVerificationPin(String msisdn, ResultCallback<String> callback) {
		new RequestMsisdnVerificationPinTask(this, msisdn).execute(callback);
	}

	public void verifyMsisdn(String msisdn, String code, Callback callback) {
		new VerifyMsisdnWithCodeTask(this, msisdn, code).execute(callback);
	}

	public void removeMsisdn(Callback callback) {
		new RemoveMsisdnTask(this).execute(callback);
	}

	public Date getLastUpdatedDate() {
		return new Date();
	}

	private boolean hasUnsyncedData() {
		return getDeviceInfoDao().hasUnsyncedData();
	}

	private class RequestMsisdnVerificationPinTask extends ModuleTask<String> {
		private String mMsisdn;

		public RequestMsisdnVerificationPinTask(ModuleManager moduleManager, String msisdn) {
			super(moduleManager);
			mMsisdn = msisdn;
		}

		@Override
		protected void onExecute(ModuleManager moduleManager) {
			SendMsisdnVerificationPinTask task = new SendMsisdnVerificationPinTask(DeviceManager.this.getController(), mMsisdn);
			String msisdn = task.execute();

			if (task.isSuccessful()) {
				setResult(msisdn);
			} else {
				if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
					notifyDeviceDeletedFromServer();
				}

				failTask(task.getFailureReason());
			}
		}
	}

	private class VerifyMsisdnWithCodeTask extends ModuleTask<Void> {
		private String mMsisdn;
		private String mCode;

		public VerifyMsisdnWithCodeTask(ModuleManager moduleManager, String msisdn, String code) {
			super(moduleManager);
			mMsisdn = msisdn;
			mCode = code;
		}

		@Override
		protected void onExecute(ModuleManager moduleManager) {
			VerifyMsisdnTask task = new VerifyMsisdnTask(DeviceManager.this.getController(), mMsisdn, mCode);
			String msisdn = task.execute();

			if (task.isSuccessful()) {
				// The MSISDN returned by the server is stored, not the one passed in. The failure
				// message carries the requested one.
				if (getDeviceInfoDao().setMsisdn(msisdn) == false) {
					failTask("Could not persist MSISDN [" + mMsisdn + "].");
					return;
				}
			} else {
				if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
					notifyDeviceDeletedFromServer();
				}

				failTask(task.getFailureReason());
			}
		}
	}

	private class RemoveMsisdnTask extends ModuleTask<Void> {
		public RemoveMsisdnTask(ModuleManager moduleManager) {
			super(moduleManager);
		}

		@Override
		protected void onExecute(ModuleManager moduleManager) {
			// With no stored MSISDN the task ends without a server call and without failing.
			if (TextUtils.isEmpty(getMsisdn())) {
				return; // no MSISDN to remove
			}

			DeleteMsisdnTask task = new DeleteMsisdnTask(DeviceManager.this.getController());
			task.execute();

			if (task.isSuccessful()) {
				if (getDeviceInfoDao().setMsisdn(null) == false) {
					failTask(new PmaDatabaseError());
				}
			} else {
				if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
					// Goes through the controller, but reaches the same deleted-device handling as
					// the other tasks.
					DeviceManager.this.getController().getDeviceManager().notifyDeviceDeletedFromServer();
				}

				failTask(task.getFailureReason());
			}
		}
	}

	private DatabaseManager getDatabaseManager() {
		return getController().getDatabaseManager();
	}
	
	private DeviceInfoDao getDeviceInfoDao() {
		return getDatabaseManager().getDeviceInfoDao();
	}
	
	private PushNotificationManagerImpl getPushNotificationManager() {
		return (PushNotificationManagerImpl) getController().getPushNotificationManager();
	}

}
