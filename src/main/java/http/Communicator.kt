/*
 * Declares how one HTTP request is executed into a response.
 */
package http

interface Communicator {
    @Throws(HttpException::class)
    fun execute(request: HttpRequest): HttpResponse
}
