/*
 * Flattens an error payload plus its response status into plain fields and prints them as one
 * colon-separated line.
 */
package jsend

class UnsuccessResult(
    val type: ResponseStatus,
    val category: String,
    val code: Int,
    val message: String?,
    val errorInstanceId: String,
    val errorSpecific: String?
) : IdentifyResponse {

    constructor(type: ResponseStatus, data: UnsuccessData) : this(
        type,
        data.category,
        data.code,
        data.message,
        data.errorInstanceId,
        data.errorSpecific?.toString()
    )

    override fun toString(): String {
        // A null message or errorSpecific prints as the word null.
        return "${UnsuccessResult::class.qualifiedName}:$type:$category:$code:$errorInstanceId:$message:$errorSpecific"
    }
}
