/*
 * Gives TlsContextProvider a second name; both name one type.
 */
package app.strings

typealias TalsecCertificates = TlsContextProvider
