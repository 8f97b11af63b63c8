/*
 * Stores the application Context in a static field when Android creates this provider, then runs
 * ContextInitializer and loads the Android ID through AndroidIdHolder. The provider serves no
 * data: query, getType and insert return null, and delete and update return 0. Android creates
 * content providers before Application.onCreate, so this work runs early in the process's start.
 */
package com.cmcc.sy.hap.inner;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcc.sy.hap.nav.AndroidIdHolder;

public class ApplicationProvider extends ContentProvider {

    /**
     * Static so that code without a Context can reach it through getAppContext. It holds the
     * application-level Context from getContext, not an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public boolean onCreate() {
        // Must be assigned first, because the line that loads the Android ID reads it back through
        // getAppContext.
        appContext = getContext();
        ContextInitializer.init(appContext);
        // Touching AndroidIdHolder runs its static block, so cmcc_sdk is loaded while the provider
        // is created.
        AndroidIdHolder.loadAndroidId(getAppContext().getContentResolver());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri
            , @Nullable String[] projection
            , @Nullable String selection
            , @Nullable String[] selectionArgs
            , @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(
            @NonNull Uri uri
            , @Nullable ContentValues values
            , @Nullable String selection
            , @Nullable String[] selectionArgs) {
        return  0;
    }
}
