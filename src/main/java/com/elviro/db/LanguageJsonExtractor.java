/*
 * Looks up a translated string for a language name, falling back to def for English, for unlisted
 * languages and when the key or the JSON is missing.
 */
package com.elviro.db;

import com.elviro.Shared;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageJsonExtractor {
    public static String getMessage(String lang,String code,String def){
        if(lang.equals("English")){
            return def;
        }else{
            // Stays empty for an unlisted language; new JSONObject("") then throws and the catch
            // returns def.
            String json="";

            if(lang.equals("Español")){
                json=Shared.spanish;
            }else if(lang.equals("한국어")){
                json=Shared.korean;
            }else if(lang.equals("Français")){
                json=Shared.french;
            }

            try {
                JSONObject obj = new JSONObject(json);
                JSONArray mobileApp=obj.getJSONArray("mobileapp");
                JSONObject tmpObj=mobileApp.getJSONObject(0);

                // Keys carry a _native suffix: code "title" reads "title_native" from the first
                // mobileapp entry.
                if(tmpObj.has(code+"_native")){
                    return tmpObj.getString(code+"_native");
                }else{
                    return def;
                }
            }catch(Exception ex){
                ex.printStackTrace();
                return def;
            }
        }

    }

}
