package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.DataVersion;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;
import java.util.UUID;

/**
 * Key/value store of version markers, one row per PropertyName with its text in PropertyValue.
 * Every getter returns null while its row does not exist.
 */
public final class DataVersionDao extends BaseDao<DataVersion> {

	private static final Tag TAG = Tag.SYNC;

	/**
	 * Creates new instance of the {@link DataVersionDao}
	 */
	public DataVersionDao() {
		super(DataVersion.class);
	}

	/**
	 * Get the property {@link DataVersion} by name.
	 *
	 * @param name The name of the {@link DataVersion}.
	 *
	 * @return The {@link DataVersion} model, or null if none or multiple are found.
	 */
	private DataVersion getByPropertyName(final String name) {
		DataVersion model = null;

		final QueryBuilder builder = new QueryBuilder()
			.from(this.getTableName())
			.where(Criterion.equals("PropertyName", name));

		final List<DataVersion> models = this.query(builder);

		// Several rows with the same name are logged and treated as no row, so callers see null
		// rather than an arbitrary one.
		if (models.size() > 1) {
			Logger.e(TAG, "getByPropertyName() returned multiple records [" + models.size() + "].");
		}
		else if (models.size() == 1) {
			model = models.get(0);
		}

		return model;
	}

	/**
	 * Set the property {@link DataVersion} value by name.
	 *
	 * @param name The name of the {@link DataVersion}.
	 * @param value The new value.
	 *
	 * @return Was this action successful.
	 */
	private boolean setByPropertyName(final String name, final String value) {
		boolean success = false;

		DataVersion model = this.getByPropertyName(name);

		// With no single match, a new model is built under this name and handed to upsert. Any
		// duplicate rows already stored are left untouched.
		if (model == null) {
			model = this.getModel();
			model.setPropertyName(name);
		}

		model.setPropertyValue(value);

		// Failure is only logged with the model id and reported as false; nothing is thrown.
		if (!this.upsert(model)) {
			Logger.e(TAG, "setByPropertyName() failed to upsert model [Id=" + model.getId() + "].");
		}
		else {
			success = true;
		}

		return success;
	}

	/**
	 * Get the current id of the subscribed channels data version.
	 *
	 * @return The subscribed channels version id.
	 */
	public String getSubscribedChannelsVersion() {

		String value = null;

		final DataVersion model = this.getByPropertyName(DataVersion.PROPERTY_SUBSCRIBED_CHANNELS_VERSION);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the version property "SubscribedChannelsVersion" by name.
	 *
	 * @param value The new value.
	 *
	 * @return Was this action successful.
	 */
	public boolean setSubscribedChannelsVersion(final String value) {
		// The name string must match the one the getter reads. A mismatch writes a row that no
		// getter ever returns.
		return this
			.setByPropertyName(DataVersion.PROPERTY_SUBSCRIBED_CHANNELS_VERSION, value);
	}


	/**
	 * Update the {@link DataVersion} property "SubscribedChannelsVersion" to a new random id.
	 *
	 * @return Was this action successful.
	 */
	public boolean updateSubscribedChannelsVersion() {
		// A fresh random UUID on every call, a 36-character string, so two calls never store the
		// same value. The marker only signals that something changed.
		return this.setSubscribedChannelsVersion(UUID.randomUUID().toString());
	}


	/**
	 * Get the current id of the device info data version.
	 *
	 * @return The device info version id.
	 */
	public String getDeviceInfoVersion() {

		String value = null;

		final DataVersion model = this.getByPropertyName(DataVersion.PROPERTY_DEVICE_INFO_VERSION);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the version property "DeviceInfoVersion" by name.
	 *
	 * @param value The new value.
	 *
	 * @return Was this action successful.
	 */
	public boolean setDeviceInfoVersion(final String value) {
		return this
			.setByPropertyName(DataVersion.PROPERTY_DEVICE_INFO_VERSION, value);
	}

	/**
	 * Update the {@link DataVersion} property "DeviceInfoVersion" to a new random id.
	 *
	 * @return Was this action successful.
	 */
	public boolean updateDeviceInfoVersion() {
		return this.setDeviceInfoVersion(UUID.randomUUID().toString());
	}

	/**
	 * Get the current id of the push notification reports data version.
	 *
	 * @return The push notification reports version id.
	 */
	public String getPushNotificationReportsVersion() {

		String value = null;

		final DataVersion model = this.getByPropertyName(DataVersion.PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the version property "PushNotificationReportsVersion" by name.
	 *
	 * @param value The new value.
	 *
	 * @return Was this action successful.
	 */
	public boolean setPushNotificationReportsVersion(final String value) {
		return this
			.setByPropertyName(DataVersion.PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION, value);
	}


	/**
	 * Update the {@link DataVersion} property "PushNotificationReportsVersion" to a new random id.
	 *
	 * @return Was this action successful.
	 */
	public boolean updatePushNotificationReportsVersion() {
		return this.setPushNotificationReportsVersion(UUID.randomUUID().toString());
	}


	/**
	 * Get the {@link DataVersion} "ApplicationChannelsETag" value.
	 *
	 * @return The "ApplicationChannelsETag" value.
	 */
	public String getApplicationChannelsETag() {

		String value = null;

		final DataVersion model = this.getByPropertyName(DataVersion.PROPERTY_APPLICATION_CHANNELS_ETAG);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	/**
	 * Set the {@link DataVersion} "ApplicationChannelsETag" property to the specified value.
	 *
	 * @param value The new value.
	 *
	 * @return Was this action successful.
	 */
	public boolean setApplicationChannelsETag(final String value) {
		return this
			.setByPropertyName(DataVersion.PROPERTY_APPLICATION_CHANNELS_ETAG, value);
	}

	/**
	 * Same pattern as the other markers: null until setPoisETag has stored a value.
	 */
	public String getPoisETag() {
		String value = null;

		final DataVersion model = this.getByPropertyName(DataVersion.PROPERTY_POIS_ETAG);

		if (model != null) {
			value = model.getPropertyValue();
		}

		return value;
	}

	public boolean setPoisETag(final String value) {
		return this
			.setByPropertyName(DataVersion.PROPERTY_POIS_ETAG, value);
	}
}
