/*
 * Turns a Base64 payload into a JwkHolder. It decodes the payload with NO_WRAP, runs the bytes
 * through ByteInverter.invert, reverses their order, reads them as UTF-8 and passes that text to
 * JwkSet.deserialize3.
 */
package keys

import android.util.Base64
import app.jwk.JwkSet
import app.strings.ByteInverter
import app.strings.StringDecoder
import Outcomes.Either
import errors.UpdaterException

class JwkHolder(
	val jwk: JwkSet
) {
	companion object {
		fun parse(base64: String): Either<UpdaterException, JwkHolder> {
			val result = JwkSet
				.deserialize3(
					String(
						ByteInverter.invert(
							Base64.decode(
								base64,
								Base64.NO_WRAP
							)
						).reversedArray(),
						Charsets.UTF_8
					)
				)
			// A failure is wrapped in a CauseException together with the original Left value.
			return when (result) {
				is Either.Left -> Either.Left(UpdaterException.CauseException(StringDecoder.decode("BA8118BE434DA164A1D7A2C23FF84F445895A3445194093B166A587078CBB067"), result.value))
				is Either.Right -> Either.Right(JwkHolder(result.value))
			}
		}
	}
}
