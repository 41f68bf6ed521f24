/*
 * Keeps a verified trust list in storage and builds SSL contexts from its server certificates.
 * refresh asks the updater for a payload newer than the stored version. applyPayload then verifies
 * its signature, decodes the JSON, checks version and content, and saves it. createSslContext may
 * first fetch eagerly, then loads the stored list and passes along a certificate supplier that
 * refreshes on demand. Storage is the shared state, and currentVersion reads it on each call.
 */
package app.strings

import Outcomes.Either
import Outcomes.getOrDefault
import android.content.Context
import app.jwk.KeyMapper
import errors.UpdaterException
import keys.JwkHolder
import keys.SignedTrustList
import keys.TrustList
import logging2.Log2
import logging2.LogSink
import java.security.cert.Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext

class TlsContextProvider(
    private val payloads: SignedPayloadSource,
    private val storage: TrustListStorage,
    logger: LogSink?,
    private val updater: ConfigUpdater?
) : TlsContextSource {
    init {
        // The logger, possibly null, is handed to Log2 each time a provider is built.
        Log2.setSink(logger)
    }

    constructor(
        definition: JwkHolder,
        storageName: String,
        context: Context,
        logger: LogSink?,
        updater: ConfigUpdater?
    ) : this(
        payloads = SignatureVerifier(KeyMapper.toKeyMap(definition.jwk)),
        storage = SharedPrefsTrustListStorage(context, storageName),
        logger = logger,
        updater = updater
    )

    private fun applyPayload(payload: SignedTrustList, version: Int?): Either<UpdaterException, Unit> {
        val verified = payloads.verifyPayload(payload)
        return when (verified) {
            is Either.Left -> Either.Left(verified.value)
            is Either.Right -> {
                val trustListRaw = verified.value
                when (val decoded = SslSupport.decodeResult(TrustList.serializer(), trustListRaw.toString(Charsets.UTF_8))) {
                    is Either.Left -> decoded
                    is Either.Right -> {
                        val decodedList = decoded.value
                        // Only a non-empty list with the announced version that is newer than the stored one is saved.
                        when {
                            // Example: an announced version 5 with a decoded list of version 4 is
                            // rejected; a null announced version skips this check.
                            version != null && version != decodedList.version ->
                                Either.Left(UpdaterException.ValidationException(
                                    StringDecoder.decode("B28506F2525BF463BA9BAFD438BD4B484B8AA3515A9409311570583E7882B268888319F24351F175AD83A3C36CEB585F4A90A55014D21F311D2354786FC9BA6798CE")))

                            decodedList.isEmpty() ->
                                Either.Left(UpdaterException.MessageException(
                                    StringDecoder.decode("BB8907B74809D562BB84B2EB25EE490D508AEA5B59C419275062587D2CC1BE67928F05F2444CA165BD92A289")))

                            else -> {
                                val current = currentVersion()
                                // Example: with version 5 stored, a list of version 5 or lower is
                                // rejected while version 6 is saved; with nothing stored, any
                                // version is saved.
                                if (current != null && decodedList.version <= current) {
                                    Either.Left(UpdaterException.ValidationException(
                                        StringDecoder.decode("A89204A15265E863BAD7A2C83BF35A5F589DAF1E5DC74D301F77166969D0B260889414B6")))
                                } else {
                                    storage.save(decodedList)
                                    Either.Right(Unit)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null without an updater, so no refresh path reaches the trust managers. Otherwise
     * the lambda refreshes, reloads storage and yields the stored server certificates, a Left from
     * either step, or EmptyException when nothing is stored. A failed refresh does not fall back
     * to the list already stored.
     */
    private fun certSupplier(): (() -> Either<UpdaterException, Array<Certificate>>)? {
        val updater = updater
        return if (updater == null) null else {
            {
                val refreshed = refresh()
                val loaded = when (refreshed) {
                    is Either.Left -> Either.Left(refreshed.value)
                    is Either.Right -> storage.load()
                }
                when (loaded) {
                    is Either.Left -> Either.Left(loaded.value)
                    is Either.Right -> loaded.value?.let { Either.Right(it.serverCertificates) }
                        ?: Either.Left(UpdaterException.EmptyException())
                }
            }
        }
    }

    // Fetches a list up front when the updater asks for it and nothing is stored yet.
    private fun checkUpdate(): Either<UpdaterException, Unit> {
        val updater = updater
        // currentVersion turns a storage load error into null too, so a failing load also triggers
        // the eager fetch.
        return if (updater != null && updater.mode == UpdateMode.EAGER && currentVersion() == null) {
            refresh()
        } else {
            Either.Right(Unit)
        }
    }

    override fun createSslContext(credentials: Array<KeyManager>?): Either<UpdaterException, SSLContext> {
        // The outcome of the up-front update is ignored; the stored list decides.
        checkUpdate()
        return when (val loaded = storage.load()) {
            is Either.Left -> Either.Left(loaded.value)
            is Either.Right -> loaded.value?.let {
                // A new builder and supplier are made on each call, using the caller's key
                // managers.
                Either.Right(SslContextBuilder(credentials, certSupplier()).createSslContext(it.serverCertificates))
            } ?: Either.Left(UpdaterException.EmptyException())
        }
    }

    override fun refresh(): Either<UpdaterException, Unit> =
        if (updater == null) {
            // error throws IllegalStateException, so calling refresh without an updater fails by
            // exception instead of returning a Left.
            error(StringDecoder.decode("B58E05B7415BE064A798A88729EF4F424BC3EA4B44D00C2A157116707F82B17C908C"))
        } else {
            when (val fetched = updater.fetchPayload(currentVersion())) {
                is Either.Left -> Either.Left(fetched.value)
                is Either.Right -> {
                    val pair = fetched.value
                    applyPayload(pair.first, pair.second)
                }
            }
        }

    /**
     * A load failure and an empty store both read as null here, which the version checks treat as
     * no stored list.
     */
    fun currentVersion(): Int? = storage.load().getOrDefault(null)?.version
}
