/*
 * Supplies small helpers for this package: system-property reads that give null when access is
 * denied, the debug switch, the shared coroutine id counter and the context element for ids,
 * naming helpers, marker symbols and two default dispatchers.
 */
package coroutines

import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// Own versions of the library-internal names this package uses (the library's are out of reach).

internal fun systemProp(name: String): String? =
    try { System.getProperty(name) } catch (e: SecurityException) { null }

/** Debug mode: 'kotlinx.coroutines.debug' "on" or empty, "off", else on when assertions are. */
internal val DEBUG: Boolean = when (systemProp("kotlinx.coroutines.debug")) {
    "on", "" -> true
    "off" -> false
    else -> CoroutineId::class.java.desiredAssertionStatus()
}

/**
 * Shared by all coroutines; callers use incrementAndGet, so ids start at 1.
 */
internal val COROUTINE_ID = AtomicLong(0)

/**
 * Keyed by its companion, so a context holds at most one id; adding another one replaces it.
 */
internal data class CoroutineId(val id: Long) : AbstractCoroutineContextElement(CoroutineId) {
    companion object Key : CoroutineContext.Key<CoroutineId>
}

internal val Any.classSimpleName: String get() = this::class.java.simpleName
/**
 * Uses the identity hash, so an overridden hashCode does not change it.
 */
internal val Any.hexAddress: String get() = Integer.toHexString(System.identityHashCode(this))

/**
 * Equality is by identity, so each Symbol is a unique marker.
 */
internal class Symbol(private val symbol: String) {
    override fun toString(): String = "<$symbol>"
}

/** The scheduler-backed default: hands on to the library's Dispatchers.Default. */
internal object DefaultScheduler : Dispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = Dispatchers.Default.dispatch(context, block)
}

/** The older default: the JVM's common ForkJoinPool. */
internal object CommonPool : Dispatcher() {
    /**
     * The context is ignored, and the block goes straight to the common pool.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) = ForkJoinPool.commonPool().execute(block)
}
