/*
 * A file record: its id, upload time and READY or ERROR status.
 */
package pl.rendator.sdk.v2

import java.util.Date

data class CellFile(
    val id: String,
    val uploadedAt: Date,
    val status: CellFileStatus
)
