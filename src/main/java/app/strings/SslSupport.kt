/*
 * Builds an SSLContext from trust and key managers, picking the protocol by probing the installed
 * security providers. Also decodes JSON into a given type, mapping each failure to an
 * UpdaterException with a fixed tag. The tags are decoded once, when the object is first used.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import java.security.Security
import java.security.cert.CertificateException
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object SslSupport {
    private val serializationErrorTag = StringDecoder.decode("AF8503BB4745E86AAF83AFC822BD585F4B96B810")
    private val certificateErrorTag = StringDecoder.decode("BF8503A64F4FE873AF83A38728F84E484B90AB525DCE0C2A196C583969D0AD668ECE")
    private val argumentErrorTag = StringDecoder.decode("B58E07B34A40E5308C96B5C27AA91D4E5697BE5B5AC043")
    private val genericErrorTag = StringDecoder.decode("A98E14AA564CE264AB93E6D72DEF4E44579EEA5B46C6022C5E")

    fun buildSslContext(
        trustManagers: Array<TrustManager>?,
        credentials: Array<KeyManager>?
    ): SSLContext {
        val protocol = when {
            // Security.getProviders returns null when no provider matches the filter, so the first
            // non-null probe picks the protocol. The checks run in this order, and a later one is
            // tried only when all earlier ones match nothing.
            Security.getProviders(StringDecoder.decode("AFB33D914947F575B683E8F300CE4B1C17CA")) != null -> StringDecoder.decode("A8AC22A41707B2")
            Security.getProviders(StringDecoder.decode("AFB33D914947F575B683E8F300CE4B1C17CB")) != null -> StringDecoder.decode("A8AC22A41707B3")
            Security.getProviders(StringDecoder.decode("AFB33D914947F575B683E8F300CE4B1C17C8")) != null -> StringDecoder.decode("A8AC22A41707B0")
            Security.getProviders(StringDecoder.decode("AFB33D914947F575B683E8F300CE4B1C")) != null -> StringDecoder.decode("A8AC22A417")
            else -> StringDecoder.decode("A8AC22")
        }

        return SSLContext.getInstance(protocol).also { context ->
            if (credentials != null) {
                context.init(credentials, trustManagers, null)
                context.supportedSSLParameters.wantClientAuth = true
                context.supportedSSLParameters.needClientAuth = true
            } else {
                // Without key managers only the trust side is set; a null SecureRandom lets the
                // context use its default.
                context.init(null, trustManagers, null)
            }
        }
    }

    fun <T> decodeResult(strategy: DeserializationStrategy<T>, json: String): Either<UpdaterException, T> = try {
        Either.Right(Json.decodeFromString(strategy, json))
    } catch (serializationException: SerializationException) {
        Either.Left(UpdaterException.CauseException(serializationErrorTag, serializationException))
    } catch (argError: IllegalArgumentException) {
        Either.Left(UpdaterException.CauseException(argumentErrorTag, argError))
    } catch (certificateException: CertificateException) {
        Either.Left(UpdaterException.CauseException(certificateErrorTag, certificateException))
    } catch (exception: Exception) {
        Either.Left(UpdaterException.CauseException(genericErrorTag, exception))
    }
}
