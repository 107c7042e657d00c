/*
 * Pairs a Runnable with its target time and a nanoTime creation stamp.
 */
package pl.rendator.rfcore.scheduler

data class CoroutineScheduledTask(
    val time: Long,
    val task: Runnable,
    val createdAt: Long = System.nanoTime()
)
