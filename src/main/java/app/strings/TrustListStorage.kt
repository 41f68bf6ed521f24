/*
 * The contract for keeping one TrustList, which may be absent on load.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import keys.TrustList

interface TrustListStorage {

	fun load(): Either<UpdaterException, TrustList?>

	fun save(list: TrustList)

}
