// Stands in for Wultra SSL pinning's PowerAuth integration (a replacement written for this build):
// the factory the app calls. The fingerprints are kept in the app's shared preferences.
package com.wultra.android.sslpinning.integration.powerauth

import android.content.Context
import com.wultra.android.sslpinning.CertStore
import com.wultra.android.sslpinning.CertStoreConfiguration

fun CertStore.Companion.powerAuthCertStore(configuration: CertStoreConfiguration, appContext: Context): CertStore =
    CertStore(configuration, appContext)
