/*
 * Verifies a signed trust list, yielding its payload bytes or an error.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import keys.SignedTrustList

interface SignedPayloadSource {
    fun verifyPayload(payload: SignedTrustList): Either<UpdaterException, ByteArray>
}
