package coroutines

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * parent defaults to null, so createJob() passes no parent to Job.
 */
public fun createJob(parent: Job? = null): CompletableJob =
    Job(parent)
