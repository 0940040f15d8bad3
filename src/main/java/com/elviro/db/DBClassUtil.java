package com.elviro.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class DBClassUtil {
    /**
     * Shared by every caller. It is created lazily by initHelper and dropped by destroyHelper.
     */
    private static DatabaseHelper _databaseHelper=null;

    public static void initHelper(Context context){
        if(_databaseHelper==null) {
            _databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }
    public static void destroyHelper(){
        if(_databaseHelper!=null) {
            // After this release, the next call to any method here acquires a new helper.
            OpenHelperManager.releaseHelper();
            _databaseHelper = null;
        }
    }

    public static int saveData(Context context,DBClass dbclass){
        initHelper(context);
        // get our dao
        RuntimeExceptionDao<DBClass, Integer> dao = _databaseHelper.getRuntimeDao();
        // if the record has never been saved, record the creation date
        if (dbclass.id==0) {
            dbclass.dateCreated = System.currentTimeMillis();
        }
        // create or update the object in the database, after this dbclass.id should be set
        Dao.CreateOrUpdateStatus status=dao.createOrUpdate(dbclass);
        // return the number of lines saved
        return status.getNumLinesChanged();
    }

    public static DBClass selectDataByTag(Context context,String tag){
        initHelper(context);
        try {
            // get our dao
            RuntimeExceptionDao<DBClass, Integer> dao = _databaseHelper.getRuntimeDao();
            QueryBuilder<DBClass, Integer> query = dao.queryBuilder();
            query.where().eq(DBClass.FIELD_TAG,tag);
            // Returns only the first row with this tag. Returns null when no row matches or the
            // query fails.
            return dao.queryForFirst(query.prepare());
        }catch (SQLException sqlex){
            return null;
        }
    }

    public static int deleteData(Context context,DBClass dbclass){
        initHelper(context);
        // get our dao
        RuntimeExceptionDao<DBClass, Integer> dao = _databaseHelper.getRuntimeDao();
        // Returns the number of rows removed, which is 0 once the row is gone.
        return dao.delete(dbclass);
    }
}
