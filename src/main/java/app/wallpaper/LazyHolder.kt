package app.wallpaper

open class LazyHolder<out T: Any, in A>(creator:(A) -> T) {
    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(another: A): T = get(another)

    operator fun get(another: A): T {
        val oldValue = value
        if (oldValue != null) {
            return oldValue
        }
        return synchronized(this) {
            val oldValue = value
            if (oldValue != null) {
                return@synchronized oldValue
            }
            return@synchronized creator!!(another).also {this.value = it; creator = null}
        }
    }
}
