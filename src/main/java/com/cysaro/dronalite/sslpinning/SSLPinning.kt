/*
 * Checks server certificates against pins held in two certificate stores, a primary one and a
 * flavor one, each built from a remote pin list and the same embedded Base64 public key. The
 * constructor builds both stores once. A store that fails to build stays null, and every later
 * update and check skips it. isCertificateTrusted asks the stores in an order the caller chooses
 * and forces updates when no pins are known, while refreshCertStores requests normal updates. The
 * two listener classes only log update outcomes, and instances come from the companion
 * SingletonHolder.
 */
package com.cysaro.dronalite.sslpinning

import android.content.Context
import android.util.Base64
import com.cysaro.dronalite.Utils.Utils
import com.wultra.android.sslpinning.CertStore
import com.wultra.android.sslpinning.UpdateMode
import com.wultra.android.sslpinning.UpdateResult
import com.wultra.android.sslpinning.UpdateType
import com.wultra.android.sslpinning.service.WultraDebug
import com.wultra.android.sslpinning.integration.powerauth.powerAuthCertStore
import com.wultra.android.sslpinning.CertStoreConfiguration
import com.wultra.android.sslpinning.integration.DefaultUpdateObserver
import dhq__.singleton.SingletonHolder
import java.net.URL
import java.security.cert.X509Certificate

class SSLPinning private constructor(context: Context) {

    //access to public key, primary URL & flavor URL
    val publicKey = "BJ8i8bNORigwxRRTGODdOolbEIC+91lR7SJTJKz8DoYNu4jwj5NruCB63ryXTNqkKRME4bVQ9Cq8OcPqSPvjCcU="
    val primaryUrl = "https://pinning.example/pinning.json"
    val flavorUrl = "https://pinning.example/partner_pinning.json"
    /**
     * Both stores are assigned in init and stay null if building them threw.
     */
    var flavorCertStore: CertStore? = null
    var primaryCertStore: CertStore? = null
    /**
     * The flavor store is updated before the primary one, each with its own new listener.
     */
    fun refreshCertStores() {
        WultraDebug.loggingLevel =
            WultraDebug.WultraLoggingLevel.RELEASE
        updateFlavorCertStore(UpdateMode.DEFAULT)
        updatePrimaryCertStore(UpdateMode.DEFAULT)
    }

    /**
     * This block is placed after the property initializers so that publicKey and the URLs are set
     * before it runs. If the store declarations moved below it, their null initializers would
     * overwrite the stores it builds.
     */
    init {
        // The flavor store is only created when flavorUrl is non-empty.
        if (flavorUrl.length > 0)
            flavorCertStore = createFlavorCertStore(context)
        primaryCertStore = createPrimaryCertStore(context)
    }

    /**
     * A bad Base64 key, a malformed URL or a library failure is caught, logged and turned into
     * null. Both stores use the identifier "API".
     */
    fun createPrimaryCertStore(context: Context) : CertStore?=try {
        val publicKeyBytes: ByteArray = Base64.decode(publicKey, Base64.NO_WRAP)
        val pinningConfigBuilder = CertStoreConfiguration.Builder(URL(primaryUrl), publicKeyBytes)
        pinningConfigBuilder.identifier("API")
        val pinningConfig = pinningConfigBuilder.build()
        CertStore.powerAuthCertStore(pinningConfig, context)
    } catch (e: Exception) {
        Utils.logException(e, "fnGetCertStorePrimary", "SSLPinning")
        null
    }

    fun createFlavorCertStore(context: Context) : CertStore? = try {
        val publicKeyBytes: ByteArray = Base64.decode(publicKey, Base64.NO_WRAP)
        val pinningConfigBuilder = CertStoreConfiguration.Builder(URL(flavorUrl), publicKeyBytes)
        pinningConfigBuilder.identifier("API")
        val pinningConfig = pinningConfigBuilder.build()
        CertStore.powerAuthCertStore(pinningConfig, context)
    } catch (e: Exception) {
        Utils.logException(e, "fnGetCertStoreFlavor", "SSLPinning")
        null
    }

    /**
     * The safe call makes this a no-op when the store is null.
     */
    fun updatePrimaryCertStore(updateMode: UpdateMode) {
        primaryCertStore?.update(updateMode, PrimaryUpdateListener())
    }
    fun updateFlavorCertStore(updateMode: UpdateMode){
        flavorCertStore?.update(updateMode, FlavorUpdateListener())
    }

    /**
     * The second store is only consulted when the first is not TRUSTED. For example, with
     * flavorFirst true, flavor giving UNTRUSTED and primary giving TRUSTED, the method returns
     * true.
     */
    fun isCertificateTrusted(x509Certificate: X509Certificate, flavorFirst:Boolean): Boolean {
        var isCertificateTrusted = false
        var result: com.wultra.android.sslpinning.ValidationResult = com.wultra.android.sslpinning.ValidationResult.EMPTY

        // The properties are copied into locals because Kotlin cannot smart-cast mutable
        // properties after the null checks.
        val flavor = flavorCertStore
        val primary = primaryCertStore
        // When flavorFirst is true but the flavor store is null, the else branch runs and checks
        // primary instead.
        if(flavorFirst && flavor != null){
            result = flavor.validateCertificate(x509Certificate)
            if (result != com.wultra.android.sslpinning.ValidationResult.TRUSTED)
                if(primary != null)
                    result = primary.validateCertificate(x509Certificate)
        } else {
            if(primary != null)
                result = primary.validateCertificate(x509Certificate)
            if (result != com.wultra.android.sslpinning.ValidationResult.TRUSTED)
                if(flavor != null)
                    result = flavor.validateCertificate(x509Certificate)
        }
        if (result == com.wultra.android.sslpinning.ValidationResult.TRUSTED)
            isCertificateTrusted = true

        // No pins available yet: force an update of both stores
        if (result == com.wultra.android.sslpinning.ValidationResult.EMPTY) {
            // Only the last result decides this. If primary gives EMPTY and flavor then gives
            // UNTRUSTED, no forced update is made.
            updatePrimaryCertStore(UpdateMode.FORCED)
            updateFlavorCertStore(UpdateMode.FORCED)
        }
        return isCertificateTrusted
    }

    /**
     * Both listeners only log, so update results change no state here.
     */
    class PrimaryUpdateListener: DefaultUpdateObserver(){
        override fun continueExecution() {
            Utils.logMessage("d", "Dynamic SSLPinning Certificate", "Certstore is likely up-to-date, you can resume execution of your code.")
        }

        override fun handleFailedUpdate(updateType: UpdateType, updateResult: UpdateResult) {
            Utils.logMessage("e", "Dynamic SSLPinning Certificate", "There was an error during the update, present an error to the user.")
        }
    }

    class FlavorUpdateListener: DefaultUpdateObserver() {
        override fun continueExecution() {
            Utils.logMessage("d", "Dynamic SSLPinning Certificate", "Certstore is likely up-to-date, you can resume execution of your code.")
        }

        override fun handleFailedUpdate(updateType: UpdateType, updateResult: UpdateResult) {
            Utils.logMessage("e", "Dynamic SSLPinning Certificate", "There was an error during the update, present an error to the user.")
        }
    }

    companion object : SingletonHolder<SSLPinning, Context>(::SSLPinning)

}
