/*
 * Exposes four tables of StatisticsDatabase through a content provider and adds a call entry for
 * the device ids. setAuthority must run first. It registers data_new, ctrlinfo, activity_lifecycle
 * and key_value under the authority as codes 1 to 4 and builds the public Uris. query, insert,
 * delete and update map those codes to table names, and call forwards id requests to
 * DeviceIdHelper.
 */
package com.cs.statistic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cs.statistic.data.StatisticsDatabase;

/**
 * 统计ContentProvider实现类
 */
public class StaticDataContentProvider extends ContentProvider {

    private StatisticsDatabase database;
    /**
     * Starts empty; until setAuthority adds paths, every Uri maps to NO_MATCH and the data methods
     * return null or 0.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static String authority = "com.cs.statistic.staticsdkprovider";

    /**
     * All five Uris stay null until setAuthority runs.
     */
    public static Uri statisticsUri;
    public static Uri ctrlInfoUri;
    public static Uri activityLifecycleUri;
    public static Uri keyValueUri;
    public static Uri baseUri;

    /**
     * 动态设置ContentProvider的authority
     *
     * @param authority 新的authority
     */
    public static void setAuthority(String authority) {
        // Each call adds entries to the shared matcher without removing older ones, so Uris built
        // with an earlier authority still match.
        StaticDataContentProvider.authority = authority;
        uriMatcher.addURI(StaticDataContentProvider.authority, "data_new", 1);
        uriMatcher.addURI(StaticDataContentProvider.authority, "ctrlinfo", 2);
        uriMatcher.addURI(StaticDataContentProvider.authority, "activity_lifecycle", 3);
        uriMatcher.addURI(StaticDataContentProvider.authority, "key_value", 4);
        statisticsUri = new Uri.Builder().scheme("content").authority(StaticDataContentProvider.authority).appendPath("data_new").build();
        ctrlInfoUri = new Uri.Builder().scheme("content").authority(StaticDataContentProvider.authority).appendPath("ctrlinfo").build();
        activityLifecycleUri = new Uri.Builder().scheme("content").authority(StaticDataContentProvider.authority).appendPath("activity_lifecycle").build();
        keyValueUri = new Uri.Builder().scheme("content").authority(StaticDataContentProvider.authority).appendPath("key_value").build();
        baseUri = new Uri.Builder().scheme("content").authority(StaticDataContentProvider.authority).build();
    }

    @Override
    public boolean onCreate() {
        // Only takes the shared database instance; returning true tells the system the provider
        // loaded.
        database = StatisticsDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads are served only when the process name is unknown or equals the main process name;
        // in any other process query returns null.
        if (StatisticsManager.currentProcessName == null || StatisticsManager.currentProcessName.equals(StatisticsManager.mainProcessName)) {
            String tableName = null;
            switch (uriMatcher.match(uri)) {
                case 1:
                    tableName = "statistics_new";
                    break;
                case 2:
                    tableName = "ctrl_info";
                    break;
                case 3:
                    tableName = "activity_lifecycle";
                    break;
                case 4:
                    tableName = "key_value";

            }
            if (tableName != null) {
                try {
                    return database.query(tableName, projection, selection, selectionArgs, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the request Uri unchanged, without the row id appended, when that id is positive; an
     * unknown Uri, a non-positive id or an exception gives null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "statistics_new";
                break;
            case 2:
                tableName = "ctrl_info";
                break;
            case 3:
                tableName = "activity_lifecycle";
                break;
            case 4:
                tableName = "key_value";
                break;
            default:
                break;

        }
        if (tableName != null) {
            try {
                long id = database.insert(tableName, values);
                if (id > 0) {
                    return uri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the deleted row count, or 0 for an unknown Uri or when the database throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "statistics_new";
                break;
            case 2:
                tableName = "ctrl_info";
                break;
            case 3:
                tableName = "activity_lifecycle";
                break;
            case 4:
                tableName = "key_value";
                break;
            default:
                break;
        }
        if (tableName != null) {
            try {
                return database.delete(tableName, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the updated row count, or 0 for an unknown Uri or on an exception.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "statistics_new";
                break;
            case 2:
                tableName = "ctrl_info";
                break;
            case 3:
                tableName = "activity_lifecycle";
                break;
            case 4:
                tableName = "key_value";
                break;
            default:
                break;
        }
        if (tableName != null) {
            try {
                return database.update(tableName, values, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Dispatches by method name. saveIdToSdCard writes the id from extras under the given file
     * name and returns null. getGOId and getGoogleAdvertisingId return a Bundle holding go_id or
     * ga_id, whose value may be the NOT-READY or UNABLE-TO-RETRIEVE placeholder. Any other name
     * returns null.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if ("saveIdToSdCard".equals(method)) {
            // extras is read without a null check, so saveIdToSdCard callers must pass a Bundle.
            String fileName = extras.getString("file_name");
            String id = extras.getString("id");
            DeviceIdHelper.writeIdFile(getContext(), fileName, id);
        } else if ("getGOId".equals(method)) {
            String goId = DeviceIdHelper.fetchGoId(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("go_id", goId);
            return bundle;
        } else if ("getGoogleAdvertisingId".equals(method)) {
            String gaId = DeviceIdHelper.fetchGaId(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("ga_id", gaId);
            return bundle;
        }
        return null;
    }
}
