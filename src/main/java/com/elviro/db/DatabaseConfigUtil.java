/*
 * Standalone entry point that writes ormlite_config.txt describing the DBClass table, which
 * DatabaseHelper loads as R.raw.ormlite_config.
 */
package com.elviro.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil{
    private static final Class<?>[] classes = new Class[] {
            DBClass.class,
            };
    public static void main(String[] args) throws IOException,SQLException{
        writeConfigFile("ormlite_config.txt", classes);
    }
}
