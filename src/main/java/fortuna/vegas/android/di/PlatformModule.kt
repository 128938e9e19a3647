/*
 * Registers the platform-dependent singletons: the string codec for encrypted values and a
 * FingerprintManagerCompat built from a Context in the scope.
 */
package fortuna.vegas.android.di

import android.os.Build
import fortuna.vegas.android.utils.crypto.AesStringCipher
import fortuna.vegas.android.utils.crypto.EncryptedValueCodec
import fortuna.vegas.android.utils.crypto.RsaStringCipher
import org.koin.core.module.Module
import org.koin.dsl.module

val PlatformModule: Module = module {
    single<EncryptedValueCodec> {
        // API 23 (M) and above get the AES cipher; older releases fall back to the RSA cipher,
        // which needs one dependency from the scope.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AesStringCipher()
        } else {
            RsaStringCipher(get())
        }
    }
    single {
        androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(get())
    }
}
