package com.elviro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elviro.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    // name of the database file
    private static final String DATABASE_NAME = "datalist.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // the DAO objects we use to access the DBClass table
    private Dao<DBClass, Integer> _genericDataDao = null;
    private RuntimeExceptionDao<DBClass, Integer> _genericRuntimeDao = null;

    public DatabaseHelper(Context context) {
        // The table config comes from the generated raw resource and must stay in step with
        // DBClass. Raising DATABASE_VERSION reaches an empty onUpgrade, which leaves the table as
        // it is.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * This is called when the database is first created. Creates the table that stores the cached data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DBClass.class);
        } catch (SQLException e) {
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    /**
     * Returns the Database Access Object (DAO) for our DBClass class. It will create it or just give the cached
     * value.
     */
    public Dao<DBClass, Integer> getDao() throws SQLException {
        // Both DAOs are cached per helper instance.
        if (_genericDataDao == null) {
            _genericDataDao = getDao(DBClass.class);
        }
        return _genericDataDao;
    }
    /**
     * DBClassUtil uses this unchecked variant, so SQL errors surface as runtime exceptions.
     */
    public RuntimeExceptionDao<DBClass, Integer> getRuntimeDao(){
        if (_genericRuntimeDao == null) {
            _genericRuntimeDao = getRuntimeExceptionDao(DBClass.class);
        }
        return _genericRuntimeDao;
    }

    @Override
    public void close() {
        super.close();
        // The DAOs are cleared after closing so that a reopened helper builds fresh ones instead
        // of reusing DAOs bound to the closed connection.
        this._genericDataDao = null;
        this._genericRuntimeDao = null;
    }
}
