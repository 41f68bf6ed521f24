package Outcomes

import Outcomes.Either.Left
import Outcomes.Either.Right

/**
 * Any Left is replaced by the default, and its value is lost.
 */
fun <L, R> Either<L, R>.rightOrDefault(value: R): R = when (this) {
    is Left -> value
    is Right -> r
}

// fnL never returns normally; callers use it to return the Left early.
inline fun <L, R> Either<L, R>.rightOrElse(fnL: (Left<L>) -> Nothing): R = when (this) {
    is Left -> fnL(this)
    is Right -> r
}
