package fortuna.vegas.android.utils.crypto

import android.content.Context
import android.security.KeyPairGeneratorSpec
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * Below API 23 the Android keystore holds RSA key pairs only: the value is encrypted with the
 * pair's public key and given as "enc" alone, so decryptToString gets no second value.
 */
@Suppress("DEPRECATION")
class RsaStringCipher(private val context: Context) : EncryptedValueCodec() {

    private fun keyStore(): KeyStore {
        val keyStore = KeyStore.getInstance(AesStringCipher.KEYSTORE).apply { load(null) }
        if (!keyStore.containsAlias(ALIAS)) {
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, 25) }
            KeyPairGenerator.getInstance("RSA", AesStringCipher.KEYSTORE).run {
                initialize(
                    KeyPairGeneratorSpec.Builder(context)
                        .setAlias(ALIAS)
                        .setSubject(X500Principal("CN=$ALIAS"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(Calendar.getInstance().time)
                        .setEndDate(end.time)
                        .build()
                )
                generateKeyPair()
            }
        }
        return keyStore
    }

    override fun encryptToMap(value: String): Map<String, ByteArray> {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyStore().getCertificate(ALIAS).publicKey)
        return mapOf("enc" to cipher.doFinal(value.toByteArray(Charsets.UTF_8)))
    }

    override fun decryptToString(encryptedValue: ByteArray, key: ByteArray?): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keyStore().getKey(ALIAS, null) as PrivateKey)
        return String(cipher.doFinal(encryptedValue), Charsets.UTF_8)
    }

    companion object {
        private const val ALIAS = "vegasPasswordRsa"
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
