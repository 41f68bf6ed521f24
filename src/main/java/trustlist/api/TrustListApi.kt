package trustlist.api

import errors.UpdaterException
import keys.SignedTrustList
import Outcomes.Either

/**
 * API class for communication with the backend service.
 */
interface TrustListApi {

    /**
     * Fetches the trust list.
     * @return the result of the operation with [UpdaterException] in case of failure
     * and the signed trust list in case of success.
     */
    fun getTrustList(): Either<UpdaterException, SignedTrustList>

    /**
     * Fetches the trust list version.
     * @return the result of the operation with [UpdaterException] in case of failure
     * and the trust list version in case of success.
     */
    fun getVersion(): Either<UpdaterException, Int>
}
