package fortuna.vegas.android.utils.crypto

import android.content.Context
import android.security.KeyPairGeneratorSpec
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * Encrypts stored values with an RSA key pair kept in the Android Keystore, for devices below
 * API 23. The result has only "enc"; no second value is needed to take it back.
 */
class RsaStringCipher(private val context: Context) : EncryptedValueCodec() {

    override fun parseEncryptedMap(value: String): Map<String, ByteArray> {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyEntry().certificate.publicKey)
        return mapOf("enc" to cipher.doFinal(value.toByteArray(Charsets.UTF_8)))
    }

    override fun decryptToString(encryptedValue: ByteArray, key: ByteArray?): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keyEntry().privateKey)
        return String(cipher.doFinal(encryptedValue), Charsets.UTF_8)
    }

    @Suppress("DEPRECATION")
    private fun keyEntry(): KeyStore.PrivateKeyEntry {
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        if (!keyStore.containsAlias(ALIAS)) {
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }
            KeyPairGenerator.getInstance("RSA", KEYSTORE).apply {
                initialize(
                    KeyPairGeneratorSpec.Builder(context)
                        .setAlias(ALIAS)
                        .setSubject(X500Principal("CN=$ALIAS"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(Calendar.getInstance().time)
                        .setEndDate(end.time)
                        .build()
                )
            }.generateKeyPair()
        }
        return keyStore.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val ALIAS = "vegasPasswordRsa"
        const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
