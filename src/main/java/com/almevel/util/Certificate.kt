/*
 * Loads X.509 certificates and PKCS#12 client key entries from file paths, Base64 text or input
 * streams. The two CA readers parse a single certificate and log then return null on the failures
 * they catch. The two client readers open a stream over their source and pass it to
 * readClientKeyEntry. readClientKeyEntry loads the keystore and returns the first alias that has
 * both a private key and a certificate or chain.
 */
package com.almevel.util

import android.util.Base64
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Collections

object Certificate {

    private const val TAG = "Certificate"

    /**
     * Only built by readClientKeyEntry, which makes sure at least one of certificate or
     * certificateChain is non-null.
     */
    class PKCS12KeyEntry (
      var alias: String,
      var certificate: X509Certificate?,
      var certificateChain: Array<X509Certificate>?,
      var privateKey: PrivateKey)


    @JvmStatic
    fun readCaCertificate(path: String): X509Certificate? {

        var caCert: X509Certificate? = null
        try {
            // use closes the file whether parsing succeeds or throws.
            return FileInputStream(path).use { fis ->
                caCert = CertificateFactory.getInstance("X.509").generateCertificate(fis) as X509Certificate
                caCert
            }
        } catch (e: IOException) {
            Log.w(TAG, "Failed to read CA certificate (file not nound): $path")
        } catch (e: CertificateException) {
            Log.w(TAG, "Failed to read CA certificate (invalide certificate: $path")
        }
        return caCert
    }

    @JvmStatic
    fun readCaCertificateContents(contents: String): X509Certificate? {
        var caCert: X509Certificate? = null
        try {
          // A Base64 decoding error is not caught here and reaches the caller, since only
          // CertificateException is handled below.
          val scontents = Base64.decode(contents, Base64.DEFAULT)
          return ByteArrayInputStream(scontents).use { input ->
            caCert = CertificateFactory.getInstance("X.509").generateCertificate(input) as X509Certificate
            caCert
          }
        } catch (e: CertificateException) {
          Log.w(TAG, "Failed to read CA certificate (invalide certificate: $contents")
        }
        return caCert
    }

  @JvmStatic
  fun readClientKeyEntryContents(contents: String, password: String): PKCS12KeyEntry? {
    var scontents = Base64.decode(contents, Base64.DEFAULT)
    return ByteArrayInputStream(scontents).use{ input ->
      readClientKeyEntry(input, password)
    }
  }

  @JvmStatic
  fun readClientKeyEntryFile(path: String, password: String): PKCS12KeyEntry? {
    // A missing file throws from FileInputStream before readClientKeyEntry runs, so the caller
    // gets the exception rather than null.
    return FileInputStream(path).use { fis ->
      readClientKeyEntry(fis, password)
    }
  }

    @JvmStatic
    fun readClientKeyEntry(inputStream: InputStream, password: String): PKCS12KeyEntry? {
        try {
            Log.v(TAG, "Certificate::readClientKeyEntry  WifiProvisioning starts")

            val ks = KeyStore.getInstance("PKCS12")
            // The same password opens the store here and each key below.
            ks.load(inputStream, password.toCharArray())
            for (alias in Collections.list(ks.aliases())) {

                // Aliases that hold no private key, such as certificate-only entries, are skipped.
                val key = ks.getKey(alias, password.toCharArray()) as PrivateKey?
                if (key == null) {
                    continue
                }

                val cert = ks.getCertificate(alias) as X509Certificate?
                val certs = ks.getCertificateChain(alias)
                var xcerts: Array<X509Certificate>? = null
                if (certs != null) {
                    // Each chain element is cast, and a non-X.509 element throws into the catch
                    // below, which ends in null.
                    xcerts = Array(certs.size) { i -> certs[i] as X509Certificate }
                }
                // The first alias with a key and at least one certificate form is returned, and
                // later aliases are not looked at.
                if (cert != null || certs != null) {
                    Log.v(TAG, "Certificate::readClientKeyEntry  WifiProvisioning ends $alias is selected")

                    return PKCS12KeyEntry(alias, cert, xcerts, key)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a wrong password during load, falls through to the null return.
            Log.v(TAG, "Certificate::readClientKeyEntry  WifiProvisioning ends failed to read client key entry ${e.message}")
        }
        Log.v(TAG, "Certificate::readClientKeyEntry  WifiProvisioning ends with null")

        return null
    }
}
