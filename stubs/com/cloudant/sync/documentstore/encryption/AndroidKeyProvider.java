// Stands in for Cloudant Sync's AndroidKeyProvider (a replacement written for this build). The store
// here is plain android.database.sqlite, because SQLCipher's native code does not load on this host
// (see net.sqlcipher.database.SQLiteDatabase), so the key is kept but encrypts nothing.
package com.cloudant.sync.documentstore.encryption;

import android.content.Context;

public class AndroidKeyProvider {

    public final Context context;
    public final String password;
    public final String identifier;

    public AndroidKeyProvider(Context context, String password, String identifier) {
        this.context = context;
        this.password = password;
        this.identifier = identifier;
    }
}
