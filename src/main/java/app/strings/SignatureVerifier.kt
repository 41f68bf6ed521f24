/*
 * Checks a signed trust list against a fixed map of public keys indexed by key id, and returns the
 * decoded payload only when a signature verifies. verifyPayload picks a signature whose key info
 * names an algorithm and a known key id. verifyWithKey checks that the key suits that algorithm
 * and rebuilds the signed message. The ByteArray extensions then run the JCA Signature check,
 * turning each failure into a Left.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import keys.Algorithm
import keys.SignatureParameters
import keys.SignedTrustList
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature

class SignatureVerifier(private val publicKeys: Map<String, PublicKey>) : SignedPayloadSource {
    private fun verifyWithKey(
        payload: SignedTrustList,
        parameters: SignatureParameters,
        keyAlgorithm: Algorithm,
        key: PublicKey
    ): Either<UpdaterException.WrappedException, Unit> {
        if (!keyAlgorithm(key)) {
            return Either.Left(UpdaterException.WrappedException(StringDecoder.decode("B99203BD5409E565BC9EA8C06CEB585F509FB3575AD34D0A0276456D40CBAC7DDC9318B54848F565BC92E8"), null))
        }
        // The signed content is the protected header and the payload joined by a dot.
        val message = "${parameters.protectedData}.${payload.payload}".toByteArray(Charsets.UTF_8)
        return message.verifySignature(parameters.signature, key, keyAlgorithm.jcaName)
    }

    private fun ByteArray.verifySignature(
        signatureBytes: ByteArray,
        key: PublicKey,
        algorithm: String
    ): Either<UpdaterException.WrappedException, Unit> {
        return try {
            if (!this.checkSignature(signatureBytes, key, algorithm)) {
                Either.Left(UpdaterException.WrappedException(StringDecoder.decode("B99203BD5409E565BC9EA8C06CEB585F509FB3575AD34D0A0276456D40CBAC7DDC9318B54848F565BC92E8"), null))
            } else {
                Either.Right(Unit)
            }
        } catch (e: NoSuchAlgorithmException) {
            // Reached when no JCA provider knows the algorithm name; unlike the other failures,
            // the message includes that name.
            Either.Left(UpdaterException.WrappedException("Invalid signature scheme used: $algorithm.", e))
        } catch (e: GeneralSecurityException) {
            Either.Left(UpdaterException.WrappedException(StringDecoder.decode("B99203BD5409E565BC9EA8C06CEB585F509FB3575AD34D0A0276456D40CBAC7DDC9318B54848F565BC92E8"), e))
        }
    }

    private fun ByteArray.checkSignature(signatureBytes: ByteArray, key: PublicKey, algorithm: String): Boolean {
        val verifier = Signature.getInstance(algorithm)
        verifier.initVerify(key)
        verifier.update(this)
        return verifier.verify(signatureBytes)
    }

    override fun verifyPayload(payload: SignedTrustList): Either<UpdaterException, ByteArray> {
        // firstNotNullOfOrNull stops at the first signature that has both an algorithm and a key
        // in the map, and only that one is verified. Its Left is returned even if a later
        // signature would pass. Signatures lacking either are skipped, and if none qualifies the
        // result is a Left.
        val result = payload.signatures.firstNotNullOfOrNull { parameters ->
            val keyInfo = parameters.keyInfo
            keyInfo.algorithm?.let { algorithm ->
                publicKeys[keyInfo.kid]?.let { publicKey ->
                    verifyWithKey(payload, parameters, algorithm, publicKey)
                }
            }
        } ?: return Either.Left(UpdaterException.WrappedException(StringDecoder.decode("B99203BD5409E565BC9EA8C06CEB585F509FB3575AD34D0A0276456D40CBAC7DDC9318B54848F565BC92E8"), null))
        return when (result) {
            is Either.Left -> result
            is Either.Right -> Either.Right(payload.decodedPayload)
        }
    }
}
