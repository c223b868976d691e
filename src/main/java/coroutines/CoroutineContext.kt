/*
 * Builds the context of a new coroutine from its scope, adding a debug id and a default dispatcher
 * when they are needed. It also derives a debug name from a context and picks the default
 * dispatcher from a system property.
 */
package coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * The scope's context comes first, so any element in the given context replaces the scope's
 * element with the same key.
 */
public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = coroutineContext + context
    // Each new coroutine takes the next value of the shared counter, so the first one gets id 1.
    val debug = if (DEBUG) combined.plus(CoroutineId(COROUTINE_ID.incrementAndGet())) else combined
    // Dispatchers.Default is added only when neither context supplies a ContinuationInterceptor.
    // The CoroutineId is added before this check.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        debug + Dispatchers.Default else debug
}

public val CoroutineContext.coroutineName: String?
    get() {
        // A name exists only in debug mode and only with a CoroutineId. For example, CoroutineName
        // "io" with id 7 gives "io#7".
        if (!DEBUG) return null
        // Without a CoroutineId there is no name, even when a CoroutineName is set.
        val coroutineId = this[CoroutineId] ?: return null
        val coroutineName = this[CoroutineName]?.name ?: "coroutine"
        return coroutineName + "#" + coroutineId.id
    }

// Scheduler-backed dispatcher unless the 'kotlinx.coroutines.scheduler' property switches it off
public fun defaultDispatcher(): Dispatcher = if (useScheduler)
    DefaultScheduler else CommonPool

// "on", empty or unset enable the scheduler, "off" disables it, anything else fails
private val useScheduler: Boolean = run {
    // The property is read once, when this value is initialized, so later changes to it have no
    // effect.
    when (val value = systemProp("kotlinx.coroutines.scheduler")) {
        "on", "", null -> true
        "off" -> false
        else -> error("System property 'kotlinx.coroutines.scheduler' has unrecognized value '$value'")
    }
}
