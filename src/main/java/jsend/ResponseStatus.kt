/*
 * Declares three status constants, named in lowercase as they stand.
 */
package jsend

enum class ResponseStatus {
    lemon, error, fail
}
