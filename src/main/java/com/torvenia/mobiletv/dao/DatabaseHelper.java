/*
 * Opens the app's SQLite database through ORMLite and creates the history and order tables when
 * the database is first made. When the stored schema version is older than DATABASE_VERSION, both
 * tables are dropped and recreated, so an upgrade discards every saved row. Callers get each DAO
 * from a lazy getter that caches one instance until close clears it.
 */
package com.torvenia.mobiletv.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "mobiletv.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 2;
	private Dao<VideoHistoryDao, Integer> videoHistoryDao = null;
	private Dao<VideoOrderDao, Integer> videoOrderDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, VideoHistoryDao.class);
			TableUtils.createTable(connectionSource, VideoOrderDao.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked because onCreate cannot declare SQLException, so opening fails
			// rather than leaving a database without tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores drop errors, so a table absent from the old schema does not
			// stop the upgrade.
			TableUtils.dropTable(connectionSource, VideoHistoryDao.class, true);
			TableUtils.dropTable(connectionSource, VideoOrderDao.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}

	}

	public Dao<VideoHistoryDao, Integer> getVideoHistoryDao() throws SQLException {
		if (videoHistoryDao == null) {
			// The first call builds the DAO through ORMLite, and later calls reuse it.
			videoHistoryDao = getDao(VideoHistoryDao.class);
		}
		return videoHistoryDao;
	}

	public Dao<VideoOrderDao, Integer> getVideoOrderDao() throws SQLException {
		if (videoOrderDao == null) {
			videoOrderDao = getDao(VideoOrderDao.class);
		}
		return videoOrderDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared after the connection closes so the next getter call builds a new DAO instead of
		// returning one tied to the closed source.
		videoHistoryDao = null;
		videoOrderDao=null;
	}

}
