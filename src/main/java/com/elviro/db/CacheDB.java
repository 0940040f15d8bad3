/*
 * Caches whole model objects in the local ORMLite table as Gson JSON, one row per fixed tag
 * string, for seven data sets: guest alerts, all alerts, contacts, custom messages, messages,
 * items and videos. Each data set has a save, a delete and a restore method that share one tag
 * literal. Save calls delete first, so normally only one row per tag exists, then inserts a fresh
 * DBClass through DBClassUtil.saveData. Restore fetches the first row for the tag and parses its
 * body back into the model class. Failures never propagate: save and delete log them, and restore
 * returns null.
 */
package com.elviro.db;

import android.content.Context;

import com.google.gson.Gson;
import com.elviro.model.AlertData;
import com.elviro.model.ContactsData;
import com.elviro.model.ItemsData;
import com.elviro.model.MessageRssItemData;
import com.elviro.model.VideoData;
import com.elviro.utils.LogUtil;

public class CacheDB {

    /**
     * Replaces the cached guest alerts by clearing the old row, then serializing data with Gson
     * and inserting it under the tag guestAlerts.
     */
    public static void saveGuestAlerts(AlertData data, Context context){
        // Runs before the insert because restore reads only the first row with the tag; without it
        // a second row would be added and restore could return the older copy.
        deleteGuestAlerts(context);
        try {
            String json=new Gson().toJson(data);
            // A new DBClass has id 0, so saveData stamps dateCreated and createOrUpdate inserts it
            // as a new row instead of updating one.
            DBClass db=new DBClass();
            db.tag="guestAlerts";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    /**
     * Finds the first row tagged guestAlerts and deletes it; any exception from the lookup or the
     * delete is logged and not rethrown.
     */
    public static void deleteGuestAlerts(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"guestAlerts");
            int retVal=1;
            // Repeats the delete on the same fetched record until the DAO reports 0 rows changed;
            // the first call that removes it returns 1 and the next returns 0, ending the loop.
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    /**
     * Returns the cached guest alerts, or null when anything in the lookup or parsing fails.
     */
    public static AlertData restoreGuestAlerts(Context context){
        try{
            DBClass db=DBClassUtil.selectDataByTag(context,"guestAlerts");
            Gson gson=new Gson();
            // If no row has this tag, db is null and reading contentBody throws a
            // NullPointerException, which the catch turns into a null result; malformed JSON also
            // ends up as null.
            return gson.fromJson(db.contentBody,AlertData.class);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Same save flow as the guest alerts, but under the tag allAlertsNew, so the two alert sets
     * are stored and replaced independently.
     */
    public static void saveAllAlerts(AlertData data, Context context){
        deleteAllAlerts(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allAlertsNew";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    public static void deleteAllAlerts(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allAlertsNew");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static AlertData restoreAllAlerts(Context context){
        try{
            // Must use the same tag string as saveAllAlerts and deleteAllAlerts; if they differ,
            // restore finds no row and always returns null.
            DBClass db=DBClassUtil.selectDataByTag(context,"allAlertsNew");
            Gson gson=new Gson();
            return gson.fromJson(db.contentBody,AlertData.class);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Stores contacts under the tag allContactsNewV2, which deleteAllContacts and
     * restoreAllContacts also use.
     */
    public static void saveAllContacts(ContactsData data, Context context){
        deleteAllContacts(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allContactsNewV2";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    public static void deleteAllContacts(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allContactsNewV2");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static ContactsData restoreAllContacts(Context context){
        try{
            DBClass db=DBClassUtil.selectDataByTag(context,"allContactsNewV2");
            Gson gson=new Gson();
            return gson.fromJson(db.contentBody,ContactsData.class);
        }catch (Exception ex){
            // Unlike the other restore methods, this one logs the failure before returning null,
            // so a plain cache miss also shows up in the log.
            LogUtil.e("Error",ex);
            return null;
        }
    }

    /**
     * Custom messages and plain messages share the MessageRssItemData type but are kept apart by
     * their tags, allCustomMessagesNew and allMessagesNew.
     */
    public static void saveAllCustomMessages(MessageRssItemData data, Context context){
        deleteAllCustomMessages(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allCustomMessagesNew";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    public static void deleteAllCustomMessages(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allCustomMessagesNew");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static MessageRssItemData restoreCustomMessages(Context context){
        try{
            DBClass db=DBClassUtil.selectDataByTag(context,"allCustomMessagesNew");
            Gson gson=new Gson();
            // Parses the allCustomMessagesNew row only; a cached allMessagesNew row is never
            // returned here.
            return gson.fromJson(db.contentBody,MessageRssItemData.class);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Replaces the allMessagesNew row; the custom-message row is left untouched.
     */
    public static void saveAllMessages(MessageRssItemData data, Context context){
        deleteAllMessages(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allMessagesNew";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }

    public static void deleteAllMessages(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allMessagesNew");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static MessageRssItemData restoreMessages(Context context){
        try{
            // Reads the allMessagesNew row, not the custom-message one, even though both hold the
            // same type.
            DBClass db=DBClassUtil.selectDataByTag(context,"allMessagesNew");
            Gson gson=new Gson();
            return gson.fromJson(db.contentBody,MessageRssItemData.class);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Stores items under the tag allItems, removing the previous row first through deleteAllItems.
     */
    public static void saveAllItems(ItemsData data, Context context){
        deleteAllItems(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allItems";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    public static void deleteAllItems(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allItems");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static ItemsData restoreAllItems(Context context){
        try{
            DBClass db=DBClassUtil.selectDataByTag(context,"allItems");
            Gson gson=new Gson();
            return gson.fromJson(db.contentBody,ItemsData.class);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Stores videos under the tag allVideos, removing the previous row first through deleteVideos.
     */
    public static void saveVideos(VideoData data, Context context){
        deleteVideos(context);
        try {
            String json=new Gson().toJson(data);
            DBClass db=new DBClass();
            db.tag="allVideos";
            db.contentType=DBClass.ContentType.JSON.toString();
            db.contentBody=json;
            DBClassUtil.saveData(context,db);
        } catch (Exception ex) {
            LogUtil.e("Error",ex);
        }
    }
    public static void deleteVideos(Context context){
        try {
            DBClass dbclass= DBClassUtil.selectDataByTag(context,"allVideos");
            int retVal=1;
            while (retVal!=0){ retVal=DBClassUtil.deleteData(context,dbclass); }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(),ex);
        }
    }
    public static VideoData restoreVideos(Context context){
        try{
            DBClass db=DBClassUtil.selectDataByTag(context,"allVideos");
            Gson gson=new Gson();
            // Returns null both when no videos were cached and when the stored JSON cannot be
            // parsed into VideoData, so callers cannot tell the two cases apart.
            return gson.fromJson(db.contentBody,VideoData.class);
        }catch (Exception ex){
            return null;
        }
    }
}
