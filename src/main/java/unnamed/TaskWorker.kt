package unnamed

/**
 * Runs submitted tasks. The caller supplies the implementation and decides on which thread.
 */
interface TaskWorker {
    fun submit(task: () -> Unit)
}
