/*
 * Fetches a signed trust list and its announced version, given the stored version.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import keys.SignedTrustList

interface ConfigUpdater {
    val mode: UpdateMode
    fun fetchPayload(actualVersion: Int?): Either<UpdaterException, Pair<SignedTrustList, Int?>>
}
