package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.DeviceInfo;
import com.wellevik.utils.CollectionUtils;
import com.wellevik.utils.DateTimeUtils;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Key/value store of device properties, one row per PropertyName. Every change through insert,
 * update, delete or deleteAll also moves DeviceInfoVersion to a new UUID, in the same transaction
 * as the row change.
 */
public final class DeviceInfoDao extends BaseDao<DeviceInfo> {

	private static final Tag TAG = Tag.GENERAL;

	/**
	 * The names of the device info properties to be synced with the server.
	 */
	private static final List<String> SYNCABLE_COLUMNS = new ArrayList<String>() {{
		// Only Alias and Identifier count for hasUnsyncedData, getUnsyncedColumnCount and
		// markAsSynced. Other properties are also flagged unsynced when written, but they are
		// never reported or cleared here.
		this.add(DeviceInfo.PROPERTY_ALIAS);
		this.add(DeviceInfo.PROPERTY_IDENTIFIER);
	}};

	/**
	 * Creates new instance of the {@link DeviceInfoDao} class.
	 */
	public DeviceInfoDao() {
		super(DeviceInfo.class);
	}

	@Override
	public void onAttach(final DatabaseManager databaseManager) {
		super.onAttach(databaseManager);
	}

	@Override
	public void onDetach(final DatabaseManager databaseManager) {
		super.onDetach(databaseManager);
	}

	@Override
	public boolean insert(final DeviceInfo... models) {
		// The array forms delegate to the list forms, so the transaction and version bump are
		// written once per operation.
		return this.insert(CollectionUtils.arrayToList(models));
	}

	@Override
	public boolean insert(final List<DeviceInfo> models) {
		if (models == null) {
			throw new NullPointerException("Argument [models] cannot be NULL.");
		}

		boolean success = true;

		// An empty list returns true without opening a transaction or changing DeviceInfoVersion.
		if (!models.isEmpty()) {

			this.getWelleVikDatabaseManager().beginTransaction();

			try {
				// This must call super.insert, because this.insert with a list would call this
				// method again without end.
				if (!super.insert(models)) {
					throw new Exception("Could not insert DeviceInfo models.");
				}

				final DataVersionDao dataVersionDao = this.getWelleVikDatabaseManager().getDataVersionDao();

				if (!dataVersionDao.updateDeviceInfoVersion()) {
					throw new Exception("Could not update DataVersion.");
				}

				this.getWelleVikDatabaseManager().commitTransaction();
			}
			catch (final Exception ex) {
				// Either failure rolls back both the row change and the version bump. The
				// exception is dropped without logging; the caller only sees false.
				this.getWelleVikDatabaseManager().rollbackTransaction();
				success = false;
			}
		}

		return success;
	}

	@Override
	public boolean update(final DeviceInfo... models) {
		return this.update(CollectionUtils.arrayToList(models));
	}

	@Override
	public boolean update(final List<DeviceInfo> models) {
		if (models == null) {
			throw new NullPointerException("Argument [models] cannot be NULL.");
		}

		boolean success = true;

		// As in insert, an empty list is a successful no-op and the version stays unchanged.
		if (!models.isEmpty()) {
			this.getWelleVikDatabaseManager().beginTransaction();
			try {
				if (!super.update(models)) {
					throw new Exception("Could not update DeviceInfo.");
				}

				final DataVersionDao dataVersionDao = this.getWelleVikDatabaseManager().getDataVersionDao();

				if (!dataVersionDao.updateDeviceInfoVersion()) {
					throw new Exception("Could not update DataVersion.");
				}

				this.getWelleVikDatabaseManager().commitTransaction();
			}
			catch (final Exception ex) {
				this.getWelleVikDatabaseManager().rollbackTransaction();
				success = false;
			}
		}

		return success;
	}

	@Override
	public boolean delete(final DeviceInfo... models) {
		return this.delete(CollectionUtils.arrayToList(models));
	}

	@Override
	public boolean delete(final List<DeviceInfo> models) {
		if (models == null) {
			throw new NullPointerException("Argument [models] cannot be NULL.");
		}

		boolean success = true;

		// As in insert, an empty list is a successful no-op and the version stays unchanged.
		if (!models.isEmpty()) {
			this.getWelleVikDatabaseManager().beginTransaction();

			try {
				if (!super.delete(models)) {
					throw new Exception("Could not delete DeviceInfo.");
				}

				final DataVersionDao dataVersionDao = this.getWelleVikDatabaseManager().getDataVersionDao();

				if (!dataVersionDao.updateDeviceInfoVersion()) {
					throw new Exception("Could not update DataVersion.");
				}

				this.getWelleVikDatabaseManager().commitTransaction();
			}
			catch (final Exception ex) {
				this.getWelleVikDatabaseManager().rollbackTransaction();
				success = false;
			}
		}

		return success;
	}

	@Override
	public boolean deleteAll() {
		// Unlike the list methods, this always bumps the version, even when the table was already
		// empty.
		boolean success = true;

		this.getWelleVikDatabaseManager().beginTransaction();

		try {
			if (!super.deleteAll()) {
				throw new Exception("Could not delete all DeviceInfo models.");
			}

			final DataVersionDao dataVersionDao = this.getWelleVikDatabaseManager().getDataVersionDao();

			if (!dataVersionDao.updateDeviceInfoVersion()) {
				throw new Exception("Could not update DataVersion.");
			}

			this.getWelleVikDatabaseManager().commitTransaction();
		}
		catch (final Exception ex) {
			this.getWelleVikDatabaseManager().rollbackTransaction();
			success = false;
		}

		return success;
	}

	/**
	 * Get the property {@link DeviceInfo} by name.
	 *
	 * @param name The name of the {@link DeviceInfo}.
	 *
	 * @return The {@link DeviceInfo} model, or null if none or multiple are found.
	 */
	private DeviceInfo getByPropertyName(final String name) {
		DeviceInfo model = null;

		final QueryBuilder builder = new QueryBuilder()
			.from(this.getTableName())
			.where(Criterion.equals("PropertyName", name));

		final List<DeviceInfo> models = this.query(builder);

		if (models.size() > 1) {
			Logger.e(TAG, "getByPropertyName() returned multiple records [" + models.size() + "].");
		}
		else if (models.size() == 1) {
			model = models.get(0);
		}

		return model;
	}

	/**
	 * Set the property {@link DeviceInfo} value by name and mark it as not synced.
	 *
	 * @param name The name of the {@link DeviceInfo}.
	 * @param value The new value.
	 *
	 * @return Was this action successful?
	 */
	private boolean setByPropertyName(final String name, final String value) {
		// A missing row and a duplicated name both lead here to a new model for this name.
		DeviceInfo model = this.getByPropertyName(name);

		if (model == null) {
			model = this.getModel();
			model.setPropertyName(name);
		}

		model.setPropertyValue(value);
		// Every write clears the synced flag, even when the new value equals the stored one.
		model.setSynced(false);

		return this.upsert(model);
	}

	/**
	 * Get Google Cloud Messaging token.
	 *
	 * @return The GCM token.
	 */
	public String getGcmToken() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_GCM_TOKEN);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	public boolean setGcmToken(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_GCM_TOKEN, value);
	}

	/**
	 * Is the Google Cloud Messaging token valid?
	 *
	 * @return Is the GCM token valid.
	 */
	public boolean isGcmTokenValid() {
		boolean value = false;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_IS_GCM_TOKEN_VALID);

		if (model != null) {
			// Boolean.valueOf is true only for "true" in any letter case. A missing row, null or
			// any other text reads as false.
			value = Boolean.valueOf(model.getPropertyValue());
		}

		return value;
	}

	/**
	 * Set the flag that indicates whether Google Cloud Messaging token is valid or no.
	 *
	 * @param value The new validity flag value.
	 *
	 * @return Was this action successful?
	 */
	public boolean setGcmTokenValid(final boolean value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_IS_GCM_TOKEN_VALID, String.valueOf(value));
	}

	/**
	 * Get the device key.
	 *
	 * @return The device key.
	 */
	public String getDeviceKey() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the device key.
	 *
	 * @param value The device key.
	 *
	 * @return Was this action successful?
	 */
	public boolean setDeviceKey(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY, value);
	}

	/**
	 * Get when was the device key last time updated.
	 *
	 * @return The Date and Time when was the device key last time updated.
	 */
	public Date getDeviceKeyUpdated() {
		Date value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY_UPDATED);

		if (model != null) {
			value = DateTimeUtils.parse(model.getPropertyValue());
		}

		return value;
	}

	/**
	 * Set when was the device key last time updated.
	 *
	 * @param value The Date and Time when was the device key last time updated.
	 *
	 * @return Was this action successful?
	 */
	public boolean setDeviceKeyUpdated(final Date value) {
		// When DateTimeUtils.format returns null, nothing is written and the call reports false.
		final String valueString = DateTimeUtils.format(value);

		final boolean success;

		if (valueString == null) {
			success = false;
		}
		else {
			success = this.setByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY_UPDATED, valueString);
		}

		return success;
	}

	/**
	 * Get the date and time when was the device details last time updated.
	 *
	 * @return The date and time when was the device details last time updated.
	 */
	public Date getDeviceDetailsUpdated() {
		Date value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_DEVICE_DETAILS_UPDATED);

		if (model != null) {
			value = DateTimeUtils.parse(model.getPropertyValue());
		}

		return value;
	}

	/**
	 * Set when was the device details last time updated.
	 *
	 * @param value The date and time when was the device details last time updated.
	 *
	 * @return Was this action successful?
	 */
	public boolean setDeviceDetailsUpdated(final Date value) {
		final String valueString = DateTimeUtils.format(value);

		final boolean success;

		if (valueString == null) {
			success = false;
		}
		else {
			success = this.setByPropertyName(DeviceInfo.PROPERTY_DEVICE_DETAILS_UPDATED, valueString);
		}

		return success;
	}

	/**
	 * Get the device alias.
	 *
	 * @return The device alias.
	 */
	public String getAlias() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_ALIAS);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the device alias.
	 *
	 * @param value The device alias.
	 *
	 * @return Was this action successful?
	 */
	public boolean setAlias(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_ALIAS, value);
	}

	/**
	 * Get the device identifier.
	 *
	 * @return The device identifier.
	 */
	public String getIdentifier() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_IDENTIFIER);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the device identifier.
	 *
	 * @param value The device identifier.
	 *
	 * @return Was this action successful?
	 */
	public boolean setIdentifier(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_IDENTIFIER, value);
	}

	/**
	 * Get the application key.
	 *
	 * @return The application key.
	 */
	public String getApplicationKey() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_APPLICATION_KEY);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the application key.
	 *
	 * @param value The application key.
	 *
	 * @return Was this action successful?
	 */
	public boolean setApplicationKey(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_APPLICATION_KEY, value);
	}

	/**
	 * Get the limited API key.
	 *
	 * @return The limited API key.
	 */
	public String getLimitedApiKey() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_LIMITED_API_KEY);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the limited API key.
	 *
	 * @param value The limited API key.
	 *
	 * @return Was this action successful?
	 */
	public boolean setLimitedApiKey(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_LIMITED_API_KEY, value);
	}

	/**
	 * Get the stored application version.
	 *
	 * @return The application version. -1 if no such property is found.
	 */
	public int getAppVersion() {
		// -1 stands for a missing row. A stored value that is not an integer makes Integer.valueOf
		// throw NumberFormatException out of this getter.
		int value = -1;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_APP_VERSION);

		if (model != null) {
			value = Integer.valueOf(model.getPropertyValue());
		}

		return value;
	}

	/**
	 * Set the stored application version.
	 *
	 * @param value The application version.
	 *
	 * @return Was this action successful?
	 */
	public boolean setAppVersion(final int value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_APP_VERSION, String.valueOf(value));
	}

	/**
	 * Get the Google Cloud Messaging Project Id.
	 *
	 * @return The Google Cloud Messaging Project Id.
	 */
	public String getProjectId() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_PROJECT_ID);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the Google Cloud Messaging Project Id.
	 *
	 * @param value The new Google Cloud Messaging Project Id.
	 *
	 * @return Was this action successful?
	 */
	public boolean setProjectId(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_PROJECT_ID, value);
	}

	/**
	 * Get the Base API URL.
	 *
	 * @return The Base API URL.
	 */
	public String getBaseApiUrl() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_BASE_API_URL);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the Base API URL.
	 *
	 * @param value The new Base API URL.
	 *
	 * @return Was this action successful?
	 */
	public boolean setBaseApiUrl(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_BASE_API_URL, value);
	}

	/**
	 * Get the mobile subscriber station ISDN.
	 *
	 * @return The mobile subscriber station ISDN.
	 */
	public String getMsisdn() {
		String value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_MSISDN);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the mobile subscriber station ISDN.
	 *
	 * @param value The new mobile subscriber station ISDN.
	 *
	 * @return Was this action successful?
	 */
	public boolean setMsisdn(final String value) {
		return this
			.setByPropertyName(DeviceInfo.PROPERTY_MSISDN, value);
	}

	/**
	 * Get the SDK manual initialization datetime.
	 *
	 * @return The SDK manual initialization datetime.
	 */
	public Date getSdkManualInitializationDate() {
		Date value = null;

		final DeviceInfo model = this.getByPropertyName(DeviceInfo.PROPERTY_SDK_MANUAL_INITIALIZATION_DATE);

		if (model != null) {
			value = DateTimeUtils.parse(model.getPropertyValue());
		}

		return value;
	}

	/**
	 * Refresh the SDK manual initialization datetime.
	 *
	 * @return Was this action successful?
	 */
	public boolean refreshSdkManualInitializationDate() {
		// Stamps the moment of the call. The value is written only if DateTimeUtils can format it.
		final String propertyValue = DateTimeUtils.format(Calendar.getInstance().getTime());

		final boolean success;

		if (propertyValue == null) {
			success = false;
		}
		else {
			success = this
				.setByPropertyName(DeviceInfo.PROPERTY_SDK_MANUAL_INITIALIZATION_DATE, propertyValue);
		}

		return success;
	}

	/**
	 * Mark the stored, unsynced syncable properties (Alias and Identifier) as synced.
	 *
	 * @return Was this action successful?
	 */
	public boolean markAsSynced() {

		// Two passes are made. First, collect the syncable names whose row exists and is unsynced;
		// then set IsSynched on exactly those rows with one update.
		boolean success = true;

		// Firstly, let's check current sync state.
		final List<Projection> dirtyColumnNames = new ArrayList<>(SYNCABLE_COLUMNS.size());

		for (final String columnName : SYNCABLE_COLUMNS) {
			final DeviceInfo model = this.getByPropertyName(columnName);

			// If the model doesn't exist, there is no need to sync it.
			if (model == null) {
				continue;
			}

			if (!model.isSynced()) {
				dirtyColumnNames.add(Projection.literal(columnName));
			}
		}

		// When nothing is dirty, this returns true without opening a transaction.
		if (dirtyColumnNames.size() == 0) {
			// Everything is synced already.
			return success;
		}

		// Then, filter only the columns that are not synced yet and update them.
		final UpdateBuilder builder = new UpdateBuilder(this.getTableName())
			.put("IsSynched", true)
			.where(Criterion.in("PropertyName", dirtyColumnNames));

		this.getWelleVikDatabaseManager().beginTransaction();

		// The first element of the update result is taken as the row count for this single
		// builder.
		try {
			// Perform update.
			final int updatedRowCount = this.getWelleVikDatabaseManager()
				.update(builder)[0];

			// Check if all columns are updated successfully.
			if (updatedRowCount != dirtyColumnNames.size()) {
				// The count must equal the number of dirty names. For example, with Alias and
				// Identifier both dirty, 2 rows must change; any other count rolls back and
				// returns false.
				throw new IllegalStateException("Could not mark all relevant columns as synced.");
			}

			// Finally mark them as synced in memory.
			for (final String columnName : SYNCABLE_COLUMNS) {
				final DeviceInfo model = this.getByPropertyName(columnName);

				// If the model doesn't exist, there is no need to sync it.
				if (model == null) {
					continue;
				}

				model.setSynced(true);
			}

			this.getWelleVikDatabaseManager().commitTransaction();
		}
		catch (final Exception ex) {
			this.getWelleVikDatabaseManager().rollbackTransaction();
			success = false;
		}

		return success;
	}

	/**
	 * Are there any unsynced records?
	 *
	 * @return Are there any unsynced records.
	 */
	public boolean hasUnsyncedData() {
		boolean hasUnsyncedData = false;

		// A missing row counts as synced, so with neither property stored there is no unsynced
		// data.
		for (final String columnName : SYNCABLE_COLUMNS) {
			final DeviceInfo model = this.getByPropertyName(columnName);

			// If the model doesn't exist or is synced, there is no need to sync it.
			if (model == null || model.isSynced()) {
				continue;
			}

			hasUnsyncedData = true;
			break;
		}

		return hasUnsyncedData;
	}

	/**
	 * How many un-synced properties are there?
	 *
	 * @return The number of unsynced properties.
	 */
	public int getUnsyncedColumnCount() {
		// The result ranges from 0 to the size of SYNCABLE_COLUMNS, that is 0 to 2.
		int unsyncedColumnCount = 0;

		for (final String propertyName : SYNCABLE_COLUMNS) {
			final DeviceInfo model = this.getByPropertyName(propertyName);

			// If the model doesn't exist or is synced, there is no need to sync it.
			if (model == null || model.isSynced()) {
				continue;
			}

			unsyncedColumnCount++;
		}

		return unsyncedColumnCount;
	}
}
