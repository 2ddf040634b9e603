/*
 * Keeps app-wide mutable static settings, empty by default, and rebuilds a key by joining the
 * Base64 prefix held in FilesListActivity with keySuffix and decoding the joined text as UTF-8
 * bytes.
 */
package com.welderix.tv.popular.utils;

import android.util.Base64;

import com.welderix.tv.popular.UI.activities.FilesListActivity;

import java.io.UnsupportedEncodingException;

public class Provider {

    public static String keySuffix = "zk5MWY4NmYxNjc4ODU3MDI1NTcx";


    public static String appId = "";
    public static String intersId = "";
    public static String intersVidId="";

    public static String nativeId="";



    /**
     * Malformed Base64 input raises IllegalArgumentException from Base64.decode.
     */
    public static String decodeBase64(String encoded) throws UnsupportedEncodingException{
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        return new String(data, "UTF-8");
    }

    // The Base64 text is split between FilesListActivity and this class
    public static String getKey() throws UnsupportedEncodingException {
        return decodeBase64(FilesListActivity.encodedApiUrl+keySuffix);
    }
}
