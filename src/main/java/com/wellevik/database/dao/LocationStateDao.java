/*
 * Keeps named location settings (geofence lists, enabled flags, a limit and a pending action) as
 * string-valued LocationState rows, fronted by an in-memory cache. Reads go through
 * getByPropertyName, which fills the cache from the table on a miss. Writes change only the cached
 * model, so nothing reaches the table until upsert() is called. The cache exists only between
 * onAttach and onDetach; any property call outside that window dereferences a null map.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.LocationState;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class LocationStateDao extends BaseDao<LocationState> {

	private static final Tag TAG = Tag.SYNC;
	private static final String GEOFENCE_LIST_SEPARATOR = ",";

	/**
	 * Cache model objects to avoid the slow DB calls.
	 */
	private ConcurrentHashMap<String, LocationState> mCache;

	/**
	 * Creates new instance of the {@link LocationStateDao}
	 */
	public LocationStateDao() {
		super(LocationState.class);
	}

	@Override
	public void onAttach(final DatabaseManager databaseManager) {
		super.onAttach(databaseManager);

		// A fresh map per attach, so a re-attached DAO reloads every property from the table.
		this.mCache = new ConcurrentHashMap<>(5);
	}

	@Override
	public void onDetach(final DatabaseManager databaseManager) {
		super.onDetach(databaseManager);

		this.mCache.clear();
		this.mCache = null;
	}

	/**
	 * Get the property {@link LocationState} by name.
	 *
	 * @param name The name of the {@link LocationState}.
	 *
	 * @return The {@link LocationState} model, or null if none or multiple are found.
	 */
	private LocationState getByPropertyName(final String name) {
		final LocationState result;

		// Only single-row hits are cached, so a missing or duplicated property is queried again on
		// every call.
		if (!this.mCache.containsKey(name)) {
			final QueryBuilder builder = new QueryBuilder()
				.from(this.getTableName())
				.where(Criterion.equals("PropertyName", name));

			final List<LocationState> models = this.query(builder);

			if (models.size() > 1) {
				Logger.e(TAG, "getByPropertyName() returned multiple records [" + models.size() + "].");

				result = null;
			}
			else if (models.size() == 1) {
				this.mCache.put(name, models.get(0));
				result = models.get(0);
			}
			else {
				result = null;
			}
		}
		else {
			// A cached model is returned as is, including values set by setByPropertyName but not
			// yet persisted.
			result = this.mCache.get(name);
		}

		return result;
	}

	/**
	 * Set the property {@link LocationState} value by name in the cache.
	 *
	 * @param name The name of the {@link LocationState}.
	 * @param value The new value.
	 */
	private void setByPropertyName(final String name, final String value) {
		LocationState model = this.getByPropertyName(name);

		if (model == null) {
			// A new model is created here but reaches the table only when upsert() later flushes
			// the cache.
			model = this.getModel();
			model.setPropertyName(name);
		}

		model.setPropertyValue(value);

		// Putting the model back covers the newly created case; an existing model is already the
		// cached instance.
		this.mCache.put(name, model);
	}

	public List<String> getActiveGeofences() {
		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_ACTIVE_GEOFENCES);
		final List<String> activeGeofences;

		if (state == null || state.getPropertyValue() == null) {
			activeGeofences = new ArrayList<>();
		}
		else {
			// StringUtils.split drops empty tokens, so "a,,b" yields [a, b] and "" yields an empty
			// list; entries therefore must not contain a comma.
			final String[] array = StringUtils.split(state.getPropertyValue(), GEOFENCE_LIST_SEPARATOR);

			activeGeofences = new ArrayList<>(array.length);

			for (final String entry : array) {
				activeGeofences.add(entry);
			}
		}

		return activeGeofences;
	}

	public void setActiveGeofences(final List<String> activeGeofences) {
		// Joins ["a", "b"] into "a,b"; a null list gives a null value, which the getter reads back
		// as an empty list.
		final String encodedString = StringUtils.join(activeGeofences, GEOFENCE_LIST_SEPARATOR);
		this.setByPropertyName(LocationState.PROPERTY_ACTIVE_GEOFENCES, encodedString);
	}

	public List<String> getPendingGeofences() {
		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_PENDING_GEOFENCES);
		final List<String> pendingGeofences;

		if (state == null || state.getPropertyValue() == null) {
			pendingGeofences = new ArrayList<>();
		}
		else {
			final String[] array = StringUtils.split(state.getPropertyValue(), GEOFENCE_LIST_SEPARATOR);

			pendingGeofences = new ArrayList<>(array.length);

			for (final String entry : array) {
				pendingGeofences.add(entry);
			}
		}

		return pendingGeofences;
	}

	public void setPendingGeofences(final List<String> pendingGeofences) {
		final String encodedString = StringUtils.join(pendingGeofences, GEOFENCE_LIST_SEPARATOR);
		this.setByPropertyName(LocationState.PROPERTY_PENDING_GEOFENCES, encodedString);
	}

	public boolean isLocationEnabled() {
		boolean value = false;

		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_IS_LOCATION_ENABLED);

		if (state != null) {
			// Boolean.valueOf is true only for "true" in any letter case, so any other stored
			// text, or null, reads as false.
			value = Boolean.valueOf(state.getPropertyValue());
		}

		return value;
	}

	public void setLocationEnabled(final boolean value) {
		this.setByPropertyName(LocationState.PROPERTY_IS_LOCATION_ENABLED, String.valueOf(value));
	}

	public boolean isGeofencesEnabled() {
		boolean value = false;

		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_IS_GEOFENCES_ENABLED);

		if (state != null) {
			value = Boolean.valueOf(state.getPropertyValue());
		}

		return value;
	}

	public void setGeofencesEnabled(final boolean value) {
		this.setByPropertyName(LocationState.PROPERTY_IS_GEOFENCES_ENABLED, String.valueOf(value));
	}

	public int getGeofencesLimit() {
		int value = 0;

		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_GEOFENCES_LIMIT);

		if (state != null) {
			try {
				// A null or non-numeric value throws NumberFormatException here, leaving the
				// default of 0.
				value = Integer.valueOf(state.getPropertyValue());
			}
			catch (final NumberFormatException ex) {
				Logger.log(TAG, "Cannot parse Geofences limit.", ex);
			}
		}

		return value;
	}

	public void setGeofencesLimit(final int value) {
		this.setByPropertyName(LocationState.PROPERTY_GEOFENCES_LIMIT, String.valueOf(value));
	}

	public int getPendingAction() {
		int value = 0;

		final LocationState state = this.getByPropertyName(LocationState.PROPERTY_PENDING_ACTION);

		if (state != null) {
			try {
				// As with the limit, an unparsable value is logged and 0 is returned.
				value = Integer.valueOf(state.getPropertyValue());
			}
			catch (final NumberFormatException ex) {
				Logger.log(TAG, "Cannot parse pending action.", ex);
			}
		}

		return value;
	}

	public void setPendingAction(final int value) {
		this.setByPropertyName(LocationState.PROPERTY_PENDING_ACTION, String.valueOf(value));
	}

	/**
	 * Persists every cached model in one call, including ones that were only read and never
	 * changed.
	 */
	public boolean upsert() {
		// Copies the values into a list first, so the upsert works on a snapshot of the cache at
		// this moment.
		final List<LocationState> models = new ArrayList<>(this.mCache.values());
		return this.upsert(models);
	}
}
