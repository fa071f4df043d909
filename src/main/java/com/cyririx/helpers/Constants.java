/*
 * Holds app-wide shared state in one lazily created instance: the native-ad list the ad adapter
 * reads, a string settings map, a share bitmap and a skin index, plus static flags. The first
 * getInstance call creates the instance, and later calls return that same object.
 */
package com.cyririx.helpers;

import android.graphics.Bitmap;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {

    public static int CURRENT_STICKERS_GROUP = 0;

    private static  Constants ourInstance = null;
    public static boolean haveAssetsCategories = false;
    public int currSkin = 1;

    public Bitmap shareBitmap;

    public static Constants getInstance() {
        if(ourInstance == null)
            ourInstance  = new Constants();

        return ourInstance;
    }


    HashMap<String, String> settings = new HashMap<>();
    public ArrayList<CMSAd> mynativeAds = new ArrayList<>();

    private Constants() {
    }


    /**
     * Returns false only if put throws; HashMap accepts null keys and values, and a repeated key
     * replaces the earlier value.
     */
    public boolean putValue(String key, String value) {

        boolean result = true;

        try {
            settings.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public String getValue(String key) {
        return settings.get(key);
    }


}
