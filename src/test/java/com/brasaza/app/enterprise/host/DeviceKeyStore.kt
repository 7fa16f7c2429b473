/*
 * Registers a JCA provider named "AndroidKeyStore" whose key store and AES key generator share one
 * map from alias to key. The generator must be initialised with a KeyGenParameterSpec, whose alias
 * decides where generateKey puts the new key. The store only reads entries from that map or
 * deletes them, and it refuses imports and saving.
 */
package com.brasaza.app.enterprise.host

import android.security.keystore.KeyGenParameterSpec

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's Android Keystore, which Robolectric does not have: a provider named
 * "AndroidKeyStore" that makes AES keys under an alias and keeps them in this process, outside
 * the app's files. Only what the app asks of it: a key store that looks keys up, and AES keys.
 */
object DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "The device's keystore, host side") {
    /**
     * Filled only by AesGenerator.engineGenerateKey; a second key under the same alias replaces
     * the first.
     */
    private val madeKeys = ConcurrentHashMap<String, Key>()

    /**
     * The JCA creates these classes by name through reflection, so each must be a nested class
     * with a no-argument constructor.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * Stream and password are ignored, so load(null) succeeds and the store's content is
         * always the shared map.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        /**
         * An unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = madeKeys[alias]
        override fun engineContainsAlias(alias: String) = madeKeys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = madeKeys.containsKey(alias)
        override fun engineAliases() = Collections.enumeration(madeKeys.keys)
        override fun engineSize() = madeKeys.size
        override fun engineDeleteEntry(alias: String) { madeKeys.remove(alias) }
        /**
         * The entries are only secret keys, so every certificate query finds nothing.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Keys come into the store only by generation; imports are refused.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made on the device")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are made on the device")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    class AesGenerator : KeyGeneratorSpi() {
        /**
         * Null until engineInit, so generating a key before that fails at alias!!.
         */
        private var alias: String? = null

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // A spec of any other type throws ClassCastException. Only the alias is read, so the
            // key is 256-bit AES whatever the spec asks for.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec names the key")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec names the key")
        /**
         * getInstance picks the highest-priority provider with AES. Host adds this one last, so
         * the JDK's generator makes the key rather than this class.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { madeKeys[alias!!] = it }
    }
}
