/*
 * Encrypts byte arrays with an RSA public key stored as Base64 text, using OAEP padding with
 * SHA-256. The key is parsed on first use and kept in a field for later calls.
 */
package com.tencent.bugly.common.reporter.upload

import android.util.Base64

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

object EncryptionUtil {
    private const val publicKeyText =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA68geFnp46/efYc9WoheJGk9CkL80BGx1ICZ2fmSb/z6ygAhgiNS9d/zjS2Xa1ZN1HIRoh31y2fYn5kTEmkVqyxvFyy/npNdhEbl8N56F10B6p7b8DdAD3Mt8kydC6aXi2aTU+TBQ6XDvfHPLaLPDzaFm0Szs2Dsg9y7F6fh70pOn5A+zfV+/RsSLkgRNV0KALfKPNXvqGMeKaWFNZRdHARIAy4nQ8lH8TxHC43nR0Vjb/bsU1pcifyeaDu6+i29wwvyl5ygfSVRCdHXFzT2a3IOdEoLsUODIACzN2iYEf+y6Mujy4BKARb6rw9Mdd3JUiMn6rIy2wfPqvif3TbBxnwIDAQAB"
    private var publicKey: PublicKey? = null

    private fun generatePublicKey(): PublicKey {
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, which
        // X509EncodedKeySpec requires.
        val keyBytes = Base64.decode(publicKeyText, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        return KeyFactory.getInstance("RSA").generatePublic(keySpec)
    }

    fun encryptData(data: ByteArray): ByteArray {
        // The key is parsed only while the field is null; later calls reuse the stored key.
        publicKey = publicKey ?: generatePublicKey()
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        // The spec sets MGF1 to SHA-256 as well, instead of leaving the digests to provider
        // defaults, so the decrypting side must use the same parameters.
        cipher.init(
            Cipher.ENCRYPT_MODE, publicKey,
            OAEPParameterSpec(
                "SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
            )
        )
        // The whole input is encrypted as one RSA block, so it must be at most the key length in
        // bytes minus 66 (2×32+2 for SHA-256 OAEP); longer data throws.
        return cipher.doFinal(data)
    }
}
