package app.strings

/**
 * When the trust list is fetched: EAGER fetches one while building a context if none is stored
 * yet; LAZY leaves it to refresh.
 */
enum class UpdateMode {
    EAGER,
    LAZY,
}

typealias UpdateStrategy = UpdateMode
