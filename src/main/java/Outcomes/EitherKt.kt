@file:JvmName("EitherKt")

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

fun <L, R> Either<L, R>.getOrDefault(value: R): R = rightOrDefault(value)

// fnL never returns normally; callers use it to return the Left early.
@JvmName("rightOrElseInline")
inline fun <L, R> Either<L, R>.rightOrElse(fnL: (Left<L>) -> Nothing): R = when (this) {
    is Left -> fnL(this)
    is Right -> r
}

/**
 * For Java callers: the Right's value, else what fnL makes of the Left's value. The callers'
 * functions mostly throw; a value they return stands in for the Right.
 */
@Suppress("UNCHECKED_CAST")
fun <L, R> getOrElse(either: Either<L, R>, fnL: (L) -> Any?): R = when (either) {
    is Left -> fnL(either.l) as R
    is Right -> either.r
}

fun <L, R> rightOrElse(either: Either<L, R>, fnL: (L) -> Any?): R = getOrElse(either, fnL)

fun <L, R> resolveOr(either: Either<L, R>, fnL: (L) -> Any?): R = getOrElse(either, fnL)

fun <L, R> unwrapOrElse(either: Either<L, R>, fnL: (L) -> Any?): R = getOrElse(either, fnL)

fun <L, R> orThrow(either: Either<L, R>, fnL: (L) -> Any?): R = getOrElse(either, fnL)

/**
 * A Right's value goes through fn; a Left passes unchanged.
 */
inline fun <L, R, T> Either<L, R>.map(fn: (R) -> T): Either<L, T> = when (this) {
    is Left -> this
    is Right -> Right(fn(r))
}

/**
 * A Left's value goes through fn; a Right passes unchanged.
 */
inline fun <L, R, T> Either<L, R>.mapLeft(fn: (L) -> T): Either<T, R> = when (this) {
    is Left -> Left(fn(l))
    is Right -> this
}
