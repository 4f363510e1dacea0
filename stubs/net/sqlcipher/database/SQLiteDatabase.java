// Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (a replacement written
// for this build). The served AAR ships native code for Android devices only, which does not load on
// this host; the app's databases are kept by android.database.sqlite instead, with only the members
// the code calls here.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    /**
     * SQLCipher loads its native libraries here. android.database.sqlite is part of the platform,
     * so there is nothing to load.
     */
    public static void loadLibs(Context context) {
    }
}
