/*
 * Names a key by kid and gives its algorithm name as an optional Algorithm constant.
 */
package keys

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class KeyInfo2(
	val kid: String,
	val algorithmName: String? = null
) {

	/**
	 * This is not serialized. It is computed from algorithmName, so decoding restores it.
	 */
	@Transient
	val algorithm: Algorithm? = resolveAlgorithm()

	// Unknown or missing algorithm names resolve to null.
	private fun resolveAlgorithm(): Algorithm? = try {
		Algorithm.valueOf(
			algorithmName ?: return null
		)
	} catch (e: IllegalArgumentException) {
		null
	}

}
