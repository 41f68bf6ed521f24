/*
 * Holds either a Left or a Right value, never both. value, left and right read the same wrapped
 * field, and isLeft and isRight test which case it is.
 */
package Outcomes

sealed class Either<out L, out R> {
    data class Left<out L>(val l: L) : Either<L, Nothing>() {
        val value: L
            get() = l
        val left: L
            get() = l
    }

    data class Right<out R>(val r: R) : Either<Nothing, R>() {
        val value: R
            get() = r
        val right: R
            get() = r
    }

    val isLeft: Boolean
        get() = this is Left<L>
    val isRight: Boolean
        get() = this is Right<R>
}
