package coroutines

/**
 * parent defaults to null, so createJob() passes no parent to JobImpl.
 */
public fun createJob(parent: Job? = null): CompletableJob =
    JobImpl(parent)
