/*
 * Builds one instance per holder on first request, using double-checked locking on a volatile
 * field; the argument of every later call is ignored.
 */
package app.wallpaper

open class LazyHolder<out T: Any, in A>(creator:(A) -> T) {
    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T = get(arg)

    operator fun get(arg: A): T {
        val oldValue = value
        if (oldValue != null) {
            return oldValue
        }
        return synchronized(this) {
            val oldValue = value
            if (oldValue != null) {
                return@synchronized oldValue
            }
            // creator is cleared after this single build so the factory lambda is released.
            return@synchronized creator!!(arg).also {this.value = it; creator = null}
        }
    }
}
