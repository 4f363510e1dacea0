// Stands in for Wultra SSL pinning's CertStore (a replacement written for this build). It fetches the
// fingerprint list from its service URL (through app.net.ApiClient.resolveUrl, so here from the
// backend replacement's PinningEndpoints), checks each entry's ECDSA P-256 signature with the
// configured public key, keeps the valid fingerprints in shared preferences under its identifier and
// answers whether a certificate is one of them. The list is
// {"fingerprints":[{"name":..,"fingerprint":base64 SHA-256 of the DER certificate,"expires":unix seconds,
// "signature":base64 DER SHA256withECDSA over "name&fingerprint&expires"}]}.
package com.wultra.android.sslpinning

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import app.net.ApiClient
import app.pinning.UpdateListener
import com.wultra.android.sslpinning.service.WultraDebug
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.AlgorithmParameters
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec

/**
 * Fails with IllegalArgumentException when the configured public key is not a P-256 point.
 */
class CertStore(private val configuration: CertStoreConfiguration, appContext: Context) {

    private val context: Context = appContext.applicationContext
    private val publicKey: PublicKey = decodePublicKey(configuration.publicKey)
    private val preferences = context.getSharedPreferences("wultra_sslpinning", Context.MODE_PRIVATE)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** {"updated": millis, "fingerprints": [{"name", "fingerprint", "expires"}]}, as last saved. */
    @Volatile
    private var stored = JSONObject(preferences.getString(storageKey(), null) ?: "{\"updated\":0,\"fingerprints\":[]}")

    /**
     * Tells the observer, on the main thread, how the update runs and then how it ended; the
     * download runs on its own thread.
     */
    fun update(mode: UpdateMode, observer: UpdateListener) {
        val type = updateType(mode)
        mainHandler.post { observer.onUpdate(type) }
        if (type == UpdateType.NO_UPDATE) {
            finish(observer, type, UpdateResult.OK)
        } else {
            Thread({ finish(observer, type, download()) }, "certstore-update").start()
        }
    }

    fun validateCertificate(certificate: X509Certificate): ValidationResult {
        val valid = validFingerprints(System.currentTimeMillis())
        if (valid.isEmpty()) {
            return ValidationResult.EMPTY
        }
        try {
            val name = commonName(certificate)
            val fingerprint = MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
            for (entry in valid) {
                if (entry.getString("name").equals(name, ignoreCase = true)
                    && Base64.decode(entry.getString("fingerprint"), Base64.NO_WRAP).contentEquals(fingerprint)) {
                    return ValidationResult.TRUSTED
                }
            }
        } catch (e: Exception) {
            log("Cannot check the certificate: $e")
        }
        return ValidationResult.UNTRUSTED
    }

    private fun finish(observer: UpdateListener, type: UpdateType, result: UpdateResult) {
        if (result != UpdateResult.OK) {
            log("Update of ${configuration.serviceUrl} ended with $result")
        }
        mainHandler.post { observer.onUpdateResult(type, result) }
    }

    private fun updateType(mode: UpdateMode): UpdateType {
        val now = System.currentTimeMillis()
        val valid = validFingerprints(now)
        return when {
            mode == UpdateMode.FORCED || valid.isEmpty() -> UpdateType.DIRECT
            now - stored.optLong("updated") > RENEW_AFTER_MILLIS -> UpdateType.SILENT
            valid.any { it.optLong("expires") * 1000 - now < RENEW_BEFORE_EXPIRY_MILLIS } -> UpdateType.SILENT
            else -> UpdateType.NO_UPDATE
        }
    }

    /**
     * Fetches and checks the list; only a list whose every entry is correctly signed replaces the
     * stored one.
     */
    private fun download(): UpdateResult {
        val text = try {
            val connection = URL(ApiClient.resolveUrl(context, configuration.serviceUrl.toString()))
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            return UpdateResult.NETWORK_ERROR
        }
        val now = System.currentTimeMillis()
        val kept = JSONArray()
        try {
            val entries = JSONObject(text).getJSONArray("fingerprints")
            for (i in 0 until entries.length()) {
                val entry = entries.getJSONObject(i)
                val name = entry.getString("name")
                val fingerprint = entry.getString("fingerprint")
                val expires = entry.getLong("expires")
                val verifier = Signature.getInstance("SHA256withECDSA")
                verifier.initVerify(publicKey)
                verifier.update("$name&$fingerprint&$expires".toByteArray(Charsets.UTF_8))
                if (!verifier.verify(Base64.decode(entry.getString("signature"), Base64.NO_WRAP))) {
                    return UpdateResult.INVALID_SIGNATURE
                }
                if (expires * 1000 > now) {
                    kept.put(JSONObject().put("name", name).put("fingerprint", fingerprint).put("expires", expires))
                }
            }
        } catch (e: JSONException) {
            return UpdateResult.INVALID_DATA
        } catch (e: IllegalArgumentException) {
            return UpdateResult.INVALID_DATA
        } catch (e: GeneralSecurityException) {
            return UpdateResult.INVALID_SIGNATURE
        }
        stored = JSONObject().put("updated", now).put("fingerprints", kept)
        preferences.edit().putString(storageKey(), stored.toString()).apply()
        return if (kept.length() == 0) UpdateResult.STORE_IS_EMPTY else UpdateResult.OK
    }

    private fun validFingerprints(now: Long): List<JSONObject> {
        val all = stored.optJSONArray("fingerprints") ?: JSONArray()
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.optLong("expires") * 1000 > now }
    }

    private fun storageKey(): String = configuration.identifier ?: "default"

    companion object {
        private const val RENEW_AFTER_MILLIS = 7L * 24 * 3600 * 1000
        private const val RENEW_BEFORE_EXPIRY_MILLIS = 14L * 24 * 3600 * 1000

        private fun commonName(certificate: X509Certificate): String =
            certificate.subjectX500Principal.name.split(",").map { it.trim() }
                .firstOrNull { it.startsWith("CN=") }?.substring(3) ?: ""

        /** The key is an uncompressed P-256 point: 0x04, then x and y, 32 bytes each. */
        private fun decodePublicKey(point: ByteArray?): PublicKey {
            require(point != null && point.size == 65 && point[0] == 4.toByte()) {
                "The public key is not an uncompressed P-256 point"
            }
            val parameters = AlgorithmParameters.getInstance("EC")
            parameters.init(ECGenParameterSpec("secp256r1"))
            val w = ECPoint(BigInteger(1, point.copyOfRange(1, 33)), BigInteger(1, point.copyOfRange(33, 65)))
            return KeyFactory.getInstance("EC")
                .generatePublic(ECPublicKeySpec(w, parameters.getParameterSpec(ECParameterSpec::class.java)))
        }

        private fun log(message: String) {
            if (WultraDebug.loggingLevel != WultraDebug.WultraLoggingLevel.NONE) {
                Log.w("CertStore", message)
            }
        }
    }
}
