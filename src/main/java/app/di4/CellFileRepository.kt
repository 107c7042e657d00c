/*
 * Finds the current Parse user's newest CellFile row in the background and converts it to the SDK
 * CellFile model. The task gives null when the user has no rows, and it fails when nobody is
 * logged in.
 */
package app.di4

import bolts.Task
import com.parse.ParseQuery
import com.parse.ParseUser
import javax.inject.Inject
import pl.rendator.rfcore.parse.cellfile.ParseCellFile
import pl.rendator.sdk.v2.CellFile
import pl.rendator.sdk.v2.CellFileStatus

class CellFileRepository @Inject constructor() {
    fun fetchLatest(): Task<CellFile?> {
        val user = ParseUser.getCurrentUser()
        if (user == null) {
            return Task.forError(Exception("Not logged in"))
        }
        // onSuccess runs only when the query succeeds. A query failure passes through as the
        // returned task's error.
        return buildQuery(user)
            .findInBackground()
            .onSuccess {
                toCellFile(it)
            }
    }

    private fun buildQuery(user: ParseUser): ParseQuery<ParseCellFile> =
        ParseQuery<ParseCellFile>("CellFile").apply {
            whereEqualTo("user", user)
            orderByDescending("createdAt")
        }

    private companion object {
        fun toCellFile(task: Task<List<ParseCellFile>>): CellFile? {
            // Only the first row is read, and the query sorts by createdAt descending, so this row
            // is the newest file.
            return task.result.firstOrNull()?.let { parseCellFile ->
                parseCellFile.refreshFromObject()
                // Any status other than READY maps to ERROR, including null and unrecognised
                // strings.
                val status =
                    when (parseCellFile.status) {
                        "READY" -> CellFileStatus.READY
                        "ERROR" -> CellFileStatus.ERROR
                        else -> CellFileStatus.ERROR
                    }
                return CellFile(
                    parseCellFile.objectId,
                    parseCellFile.createdAt,
                    status,
                )
            }
        }
    }
}
