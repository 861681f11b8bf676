/*
 * Owns the app's SQLite database through the library base class. onAttach stores the controller
 * and registers one DAO per table, and the typed getters hand those DAOs back. A new database gets
 * the initial script and then the tags script. An upgrade adds the Tags table for versions below
 * 2, and drops and rebuilds everything if the result is still not the current version.
 * Transactions are serialized by a fair lock, so each begin must be paired with a commit or
 * rollback on the same thread. onDetach clears the DAOs, empties the data tables and closes the
 * database, and copyToExternalStorage writes a raw copy of the file.
 */
package com.wellevik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.wellevik.ModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.database.dao.ApplicationChannelsDao;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.database.dao.LocationStateDao;
import com.wellevik.database.dao.NotificationResourcesDao;
import com.wellevik.database.dao.PoisDao;
import com.wellevik.database.dao.PushNotificationReportsDao;
import com.wellevik.database.dao.PushNotificationStatusDao;
import com.wellevik.database.dao.PushNotificationsDao;
import com.wellevik.database.dao.SdkLogsDao;
import com.wellevik.database.dao.SubscribedChannelsDao;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.DataVersion;
import com.wellevik.models.database.DeviceInfo;
import com.wellevik.models.database.LocationState;
import com.wellevik.models.database.NotificationResource;
import com.wellevik.models.database.NotificationResourceType;
import com.wellevik.models.database.Poi;
import com.wellevik.models.database.PushNotification;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.models.database.SdkLog;
import com.wellevik.models.database.SdkLogType;
import com.wellevik.models.database.SubscribedChannel;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.TableBuilder;
import gr.valnedor.fluentdb.sql.TableDropper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

public final class DatabaseManager extends gr.valnedor.fluentdb.DatabaseManager implements ModuleManager
{
	/**
	 * File name of the copy that copyToExternalStorage writes to the root of external storage.
	 */
	static final String BACKUP_DATABASE_NAME = "wellevik_backup.sqlite";
	/**
	 * Passed to the base constructor and also used to find the database file when making the
	 * backup.
	 */
	static final String DATABASE_NAME = "wellevik.db";
	// Version History:
    // 1: initial full release.
    // 2: added Tags support.
	private static final int INITIAL_RELEASE_VERSION = 1;
	/**
	 * First schema version that has the Tags table; onUpgrade applies the tags script to anything
	 * older.
	 */
	private static final int TAGS_RELEASE_VERSION = 2;
	/**
	 * Passed to the base constructor; onUpgrade's final check compares against it, and a schema
	 * left at any other version is dropped and rebuilt.
	 */
	private static final int CURRENT_DATABASE_VERSION = 2;
	private static final Tag TAG = Tag.GENERAL;
	/**
	 * Static, so one monitor is shared by every instance; it guards only mWelleVikController.
	 */
	private static final Object LOCK = new Object();
	private WelleVikController mWelleVikController;
	/**
	 * Null until onAttach and again after onDetach, so transactions can only begin while the
	 * manager is attached.
	 */
	private ReentrantLock mTransactionLock;
	
	public DatabaseManager(Context context)
	{
		super(context, DATABASE_NAME, CURRENT_DATABASE_VERSION);
	}
	
	@Override
	public void onAttach(WelleVikController controller)
	{
		synchronized (LOCK)
		{
			mWelleVikController = controller;
		}
		// This fair lock serializes transactions.
		mTransactionLock = new ReentrantLock(true);
		// Initialize DAO list.
		addDao(new ApplicationChannelsDao());
		// Each DAO class is added once; the getters below look them up by class and rely on this
		// list being filled.
		addDao(new SubscribedChannelsDao());
		addDao(new DataVersionDao());
		addDao(new DeviceInfoDao());
		addDao(new LocationStateDao());
		addDao(new NotificationResourcesDao());
		addDao(new PoisDao());
		addDao(new PushNotificationReportsDao());
		addDao(new PushNotificationsDao());
		addDao(new PushNotificationStatusDao());
		addDao(new SdkLogsDao());
		addDao(new TagsDao());
	}

	@Override
	public void onDetach(WelleVikController controller)
	{
		clearDaoList();
		// Detaching empties the data tables as well as closing the database; the three type tables
		// keep their rows. A false result from reset is ignored, so the close still runs.
		reset();
		getDatabase().close();
		// Cleared after the close, so no transaction can start on the closed database through this
		// lock.
		mTransactionLock = null;
		synchronized (LOCK)
		{
			mWelleVikController = null;
		}
	}
	
	@Override
	public boolean isAttached()
	{
		// Read under LOCK so a thread sees the controller set or cleared by onAttach or onDetach
		// on another thread.
		synchronized (LOCK)
		{
			return mWelleVikController != null;
		}
	}
	
	@Override
	public final WelleVikController getController()
	{
		if (!isAttached())
		{
			// Any use of the controller before onAttach or after onDetach ends here.
			throw new PmaNotInitializedError();
		}
		return mWelleVikController;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs both scripts in order, so a new database has the version 2 schema straight away; an
		// exception from either script aborts creation.
		if (Logger.isDebugFullAllowed()) { Logger.i(TAG, "Creating database from scratch ..."); }
		initialReleaseScript(db);
		tagsReleaseScript(db);
		if (Logger.isDebugFullAllowed()) { Logger.i(TAG, "Database was created."); }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (Logger.isDebugFullAllowed()) { Logger.i(TAG, "Upgrading database from [v=" + oldVersion + "] to [v=" + newVersion + "]."); }
		// Once we know which version of the database we have, we can perform specific actions for each case.
		if (oldVersion < TAGS_RELEASE_VERSION)
		{
			tagsReleaseScript(db);
			// Moving oldVersion forward lets the final check see the version the schema now has.
			oldVersion = TAGS_RELEASE_VERSION;
		}
		// We check the final database version, to see if database version is the expected one.
		if (oldVersion != CURRENT_DATABASE_VERSION)
		{
			// Drops every table, including the type tables, so onCreate can recreate them and
			// re-insert the fixed rows; stored data is lost.
			dropDatabaseScript(db);
			onCreate(db);
		}
	}

	@Override
	public void beginTransaction()
	{
		// The lock is taken before the base transaction starts, and its fairness hands it to
		// waiting threads in arrival order. A thread that already holds it can re-enter, and each
		// begin needs its own commit or rollback to release it.
		mTransactionLock.lock();
		super.beginTransaction();
	}

	@Override
	public void commitTransaction()
	{
		// Committing before the unlock keeps another thread from beginning until this transaction
		// is finished. An unlock from a thread that does not hold the lock throws
		// IllegalMonitorStateException.
		super.commitTransaction();
		mTransactionLock.unlock();
	}

	@Override
	public void rollbackTransaction()
	{
		super.rollbackTransaction();
		mTransactionLock.unlock();
	}
	
	/**
	 * Every getter here returns the DAO registered in onAttach, so all of them depend on onAttach
	 * having run.
	 */
	public ApplicationChannelsDao getApplicationChannelsDao()
	{
		return getDao(ApplicationChannelsDao.class);
	}

	public DataVersionDao getDataVersionDao()
	{
		return getDao(DataVersionDao.class);
	}
	
	public DeviceInfoDao getDeviceInfoDao()
	{
		return getDao(DeviceInfoDao.class);
	}
	
	public LocationStateDao getLocationStateDao()
	{
		return getDao(LocationStateDao.class);
	}
	
	public NotificationResourcesDao getNotificationResourcesDao()
	{
		return getDao(NotificationResourcesDao.class);
	}
	
	public PoisDao getPoisDao()
	{
		return getDao(PoisDao.class);
	}
	
	public PushNotificationReportsDao getPushNotificationReportsDao()
	{
		return getDao(PushNotificationReportsDao.class);
	}
	
	public PushNotificationsDao getPushNotificationsDao()
	{
		return getDao(PushNotificationsDao.class);
	}
	
	public PushNotificationStatusDao getPushNotificationStatusDao()
	{
		return getDao(PushNotificationStatusDao.class);
	}
	
	public SdkLogsDao getSdkLogsDao()
	{
		return getDao(SdkLogsDao.class);
	}
	
	public SubscribedChannelsDao getSubscribedChannelsDao()
	{
		return getDao(SubscribedChannelsDao.class);
	}
	
	public TagsDao getTagsDao()
	{
		return getDao(TagsDao.class);
	}
	
	private void initialReleaseScript(SQLiteDatabase db)
	{
		boolean result;
		// Every failed create or insert throws IllegalStateException and aborts onCreate. Each
		// type table is created and filled before the table named after it.
		// DeviceInfo table.
		TableBuilder deviceInfoBuilder = new TableBuilder(DeviceInfo.class);
		result = create(db, deviceInfoBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [DeviceInfo].";
			throw new IllegalStateException(msg);
		}
		// LocationState table.
		TableBuilder locationStateBuilder = new TableBuilder(LocationState.class);
		result = create(db, locationStateBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [LocationState].";
			throw new IllegalStateException(msg);
		}
		// ApplicationChannels table.
		TableBuilder applicationChannelBuilder = new TableBuilder(ApplicationChannel.class);
		result = create(db, applicationChannelBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [ApplicationChannels].";
			throw new IllegalStateException(msg);
		}
		// SubscribedChannels table.
		TableBuilder subscribedChannelBuilder = new TableBuilder(SubscribedChannel.class);
		result = create(db, subscribedChannelBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [SubscribedChannels].";
			throw new IllegalStateException(msg);
		}
		// SdkLogType table.
		TableBuilder sdkLogTypeBuilder = new TableBuilder(SdkLogType.class);
		result = create(db, sdkLogTypeBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [SdkLogType].";
			throw new IllegalStateException(msg);
		}
		// SdkLogType, available values.
		long[] logTypeIds = insert(db,
			new InsertBuilder("SdkLogType").put("ID", SdkLogType.TYPE_CORE_SDK_LOGS).put("Name", "CoreSdkLogs"),
			new InsertBuilder("SdkLogType").put("ID", SdkLogType.TYPE_NETWORK_LOGS).put("Name", "NetworkLogs"),
			new InsertBuilder("SdkLogType").put("ID", SdkLogType.TYPE_LOCATION_LOGS).put("Name", "LocationLogs"));
		// Only the length of the returned array is checked, not the ids; any length other than 3
		// aborts creation.
		if (logTypeIds.length != 3)
		{
			String msg = "Could not insert Log Types.";
			throw new IllegalStateException(msg);
		}
		// SdkLogs table.
		TableBuilder sdkLogBuilder = new TableBuilder(SdkLog.class);
		result = create(db, sdkLogBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [SdkLogs].";
			throw new IllegalStateException(msg);
		}
		// PushNotificationStatus table.
		TableBuilder pushNotificationStatusBuilder = new TableBuilder(PushNotificationStatus.class);
		result = create(db, pushNotificationStatusBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [PushNotificationStatus].";
			throw new IllegalStateException(msg);
		}
		// PushNotificationStatus, Status types.
		long[] pushNotificationStatusIds = insert(db,
			new InsertBuilder("PushNotificationStatus").put("ID", PushNotificationStatus.TYPE_DELIVERED).put("Name", "Delivered"),
			new InsertBuilder("PushNotificationStatus").put("ID", PushNotificationStatus.TYPE_OPENED).put("Name", "Opened"));
		// Same length check as for the log types, here expecting exactly 2 status rows.
		if (pushNotificationStatusIds.length != 2)
		{
			String msg = "Could not insert Push Notification status Types.";
			throw new IllegalStateException(msg);
		}
		// PushNotifications table.
		TableBuilder pushNotificationBuilder = new TableBuilder(PushNotification.class);
		result = create(db, pushNotificationBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [PushNotifications].";
			throw new IllegalStateException(msg);
		}
		// PushNotificationReports table.
		TableBuilder pushNotificationReportBuilder = new TableBuilder(PushNotificationReport.class);
		result = create(db, pushNotificationReportBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [PushNotificationReports].";
			throw new IllegalStateException(msg);
		}
		// NotificationResourceType table.
		TableBuilder notificationResourceTypeBuilder = new TableBuilder(NotificationResourceType.class);
		result = create(db, notificationResourceTypeBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [NotificationResourceType].";
			throw new IllegalStateException(msg);
		}
		// NotificationResourceType, available values.
		long[] notificationResourceTypeIds = insert(db,
			new InsertBuilder("NotificationResourceType").put("ID", NotificationResourceType.TYPE_ICON).put("Name", "Icon"),
			new InsertBuilder("NotificationResourceType").put("ID", NotificationResourceType.TYPE_SOUND).put("Name", "Sound"));
		// Same length check, expecting exactly 2 resource type rows.
		if (notificationResourceTypeIds.length != 2)
		{
			String msg = "Could not insert Notification resource Types.";
			throw new IllegalStateException(msg);
		}
		// NotificationResources table.
		TableBuilder notificationResourceBuilder = new TableBuilder(NotificationResource.class);
		result = create(db, notificationResourceBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [NotificationResources].";
			throw new IllegalStateException(msg);
		}
		// DataVersion table.
		TableBuilder dataVersionBuilder = new TableBuilder(DataVersion.class);
		result = create(db, dataVersionBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [DataVersion].";
			throw new IllegalStateException(msg);
		}
		// Pois table.
		TableBuilder poiBuilder = new TableBuilder(Poi.class);
		result = create(db, poiBuilder);
		if (!result)
		{
			String msg = "Cannot create Table [Pois].";
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Used by onCreate and by onUpgrade, so it must work both on a new database and on an existing
	 * version 1 schema.
	 */
	private void tagsReleaseScript(SQLiteDatabase db)
	{
		// Tags table.
		boolean result;
		// Fully qualified because Tag in this file already names the imported logging tag.
		TableBuilder builder = new TableBuilder(com.wellevik.models.database.Tag.class);
		result = create(db, builder);
		if (!result)
		{
			String msg = "Cannot create Table [Tags].";
			throw new IllegalStateException(msg);
		}
	}
	
	private void resetDatabaseScript(SQLiteDatabase db)
	{
		// Removes rows only from the data tables. SdkLogType, PushNotificationStatus and
		// NotificationResourceType are left out, so the fixed type rows inserted at creation stay
		// in place without rerunning the script.
		delete(db,
				new DeleteBuilder("ApplicationChannels"),
				new DeleteBuilder("DataVersion"),
				new DeleteBuilder("DeviceInfo"),
				new DeleteBuilder("LocationState"),
				new DeleteBuilder("NotificationResources"),
				new DeleteBuilder("Pois"),
				new DeleteBuilder("PushNotifications"),
				new DeleteBuilder("PushNotificationReports"),
				new DeleteBuilder("SdkLogs"),
				new DeleteBuilder("SubscribedChannels"),
				new DeleteBuilder("Tags"));
	}

	private void dropDatabaseScript(SQLiteDatabase db)
	{
		// Lists all 14 tables that the two creation scripts make, so the onCreate that follows can
		// start from an empty schema.
		drop(db,
				new TableDropper(ApplicationChannel.class),
				new TableDropper(DataVersion.class),
				new TableDropper(DeviceInfo.class),
				new TableDropper(LocationState.class),
				new TableDropper(NotificationResource.class),
				new TableDropper(NotificationResourceType.class),
				new TableDropper(Poi.class),
				new TableDropper(PushNotification.class),
				new TableDropper(PushNotificationReport.class),
				new TableDropper(PushNotificationStatus.class),
				new TableDropper(SdkLog.class),
				new TableDropper(SdkLogType.class),
				new TableDropper(SubscribedChannel.class),
				new TableDropper(com.wellevik.models.database.Tag.class));
	}
	
	/**
	 * Returns true once the delete step has run. Only SQLiteException is caught and turned into
	 * false; other exceptions reach the caller.
	 */
	public boolean reset()
	{
		if (Logger.isDebugFullAllowed()) { Logger.i(TAG, "Resetting database ..."); }
		try
		{
			resetDatabaseScript(getDatabase());
			if (Logger.isDebugFullAllowed()) { Logger.i(TAG, "Database was reset."); }
			return true;
		}
		catch (SQLiteException ex)
		{
			Logger.log(TAG, "Database reset failed.", ex);
		}
		return false;
	}
	
	/**
	 * Every failure, including the IllegalStateExceptions thrown below, is caught, logged and
	 * turned into a false result.
	 */
	public boolean copyToExternalStorage()
	{
		try
		{
			Logger.d(TAG, "Beginning copying database to external storage ...");
			File sd = Environment.getExternalStorageDirectory();
			// Checked before the source file, so a missing database is reported only when storage
			// is writable.
			if (!sd.canWrite())
			{
				throw new IllegalStateException("Cannot write to external storage.");
			}
			// Resolved through the controller, so this needs the manager to be attached.
			File currentDB = getController().getApplicationContext().getDatabasePath(DATABASE_NAME);
			File backupDB = new File(sd, BACKUP_DATABASE_NAME);
			if (!currentDB.exists())
			{
				throw new IllegalStateException("Database [" + DATABASE_NAME + "] was not found.");
			}
			// Both channels are closed even when the copy fails.
			try (FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel())
			{
				// Copies the raw database file from position 0 for the size the source has at this
				// moment. Opening a FileOutputStream truncates any earlier backup of the same
				// name.
				dst.transferFrom(src, 0, src.size());
			}
			Logger.d(TAG, "Finished copying database to external storage.");
			return true;
		}
		catch (Exception ex)
		{
			Logger.log(TAG, "Failed copying database to external storage.", ex);
		}
		return false;
	}
}
