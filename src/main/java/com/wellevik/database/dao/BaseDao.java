package com.wellevik.database.dao;

import com.wellevik.database.DatabaseManager;

import gr.valnedor.fluentdb.dao.BaseIdDao;

/**
 * Base for the app's DAOs, adding typed access to the app's own database manager.
 */
public abstract class BaseDao<T> extends BaseIdDao<T> {

	public BaseDao(final Class<T> modelClass) {
		super(modelClass);
	}

	/**
	 * Get the strongly-typed database manager.
	 *
	 * @return The database manager.
	 */
	protected DatabaseManager getWelleVikDatabaseManager() {
		// Assumes the attached manager is com.wellevik.database.DatabaseManager. Any other type
		// throws ClassCastException here.
		return (DatabaseManager) this.getDatabaseManager();
	}
}
