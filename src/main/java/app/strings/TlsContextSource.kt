/*
 * Builds an SSL context with optional client key managers, and refreshes its trust data.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext

interface TlsContextSource {
    fun createSslContext(credentials: Array<KeyManager>?): Either<UpdaterException, SSLContext>
    fun refresh(): Either<UpdaterException, Unit>
}
