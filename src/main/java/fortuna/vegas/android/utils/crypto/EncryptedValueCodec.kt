package fortuna.vegas.android.utils.crypto

import android.util.Base64
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Base for codecs that encrypt values to store and decrypt them again. Subclasses do the encryption
 * and decryption, and this class handles the Base64 text at both ends.
 */
abstract class EncryptedValueCodec {
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Each encrypted byte array is returned Base64-encoded with Base64.DEFAULT, so long values are
     * wrapped into lines and end with a newline. The keys are kept as they are.
     */
    fun encryptToStringMap(value: String): Map<String, String>? {
        return encryptToMap(value).toBase64Map()
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Both strings are decoded with Base64.DEFAULT. Malformed input makes decode throw
     * IllegalArgumentException. A null second value reaches decryptToString as a null key.
     */
    fun decryptBase64(base64Value: String, secondBase64Value: String?): String {
        val payload = Base64.decode(base64Value, Base64.DEFAULT)
        val secondPayload = secondBase64Value?.let { Base64.decode(it, Base64.DEFAULT) }
        return decryptToString(payload, secondPayload)
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Implementations return one entry per stored value, keyed by name, holding the encrypted
     * bytes.
     */
    protected abstract fun encryptToMap(value: String): Map<String, ByteArray>

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Implementations must accept a null key. It is null whenever decryptBase64 gets no second
     * value.
     */
    protected abstract fun decryptToString(
        encryptedValue: ByteArray,
        key: ByteArray?,
    ): String

    /**
     * A null map stays null. Otherwise only the values change, from bytes to Base64 text.
     */
    private fun Map<String, ByteArray>?.toBase64Map(): Map<String, String>? {
        return this?.mapValues { (_, byteArray) ->
            Base64.encodeToString(byteArray, Base64.DEFAULT)
        }
    }
}
