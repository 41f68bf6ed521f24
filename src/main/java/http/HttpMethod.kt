/*
 * Lists the supported HTTP methods; toString returns the exact method name.
 */
package http

enum class HttpMethod {
    GET, POST, PUT;

    override fun toString() = name
}
