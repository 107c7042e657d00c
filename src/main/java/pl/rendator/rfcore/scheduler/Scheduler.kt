/*
 * Contract for posting Runnables now, after a delay or at a time, and for removing them.
 */
package pl.rendator.rfcore.scheduler

interface Scheduler {
    fun post(task: Runnable)
    fun postDelayed(delay: Long, task: Runnable)
    fun postAtTime(time: Long, minIdleTime: Long, runnable: Runnable)
    fun remove(task: Runnable)
}
