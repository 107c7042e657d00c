/*
 * The two states a cell file can be in: ready or error.
 */
package pl.rendator.sdk.v2

enum class CellFileStatus {
    READY,
    ERROR
}
