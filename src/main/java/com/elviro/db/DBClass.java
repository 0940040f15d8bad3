/*
 * Maps one cache row as an ORMLite entity: a generated id, a creation time, a lookup tag, a
 * content type label and the stored body.
 */
package com.elviro.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "contacts")
public class DBClass {
    public static String FIELD_DATE_CREATED="dateCreated";
    /**
     * Must match the tag column name, since DBClassUtil.selectDataByTag filters on this value.
     */
    public static String FIELD_TAG="tag";
    public enum ContentType{
        JSON{
            public String toString(){
                return "application/json";
            }
        },
        HTML{
            public String toString(){
                return "text/html";
            }
        },
        STRING{
            public String toString(){
                return "string";
            }
        }
    }

    /**
     * Stays 0 until the row is inserted; saveData treats 0 as unsaved and stamps dateCreated.
     */
    @DatabaseField(generatedId = true)
    public int id = 0;
    @DatabaseField(defaultValue = "0")
    public long dateCreated = 0;
    @DatabaseField(canBeNull = true)
    public String tag=null;
    @DatabaseField(canBeNull = true)
    public String contentType=null;
    @DatabaseField(canBeNull = true)
    public String contentBody=null;


}
