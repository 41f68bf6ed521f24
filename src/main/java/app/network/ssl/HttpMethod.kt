/*
 * Fixed set of request methods; toString gives the verb set as the connection's request method,
 * for example Put gives "PUT".
 */
package app.network.ssl

sealed class HttpMethod {
    object Get : HttpMethod()
    object Post : HttpMethod()
    object Put : HttpMethod()
    class Delete : HttpMethod()

    override fun toString(): String {
        return when (this) {
            is Get -> "GET"
            is Post -> "POST"
            is Put -> "PUT"
            is Delete -> "DELETE"
        }
    }
}
