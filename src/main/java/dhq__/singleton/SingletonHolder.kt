package dhq__.singleton

/**
 * Base of a companion object that makes one instance of T from the first argument it is given
 * and hands the same instance back on every later call.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val made = instance
        if (made != null) {
            return made
        }
        return synchronized(this) {
            val again = instance
            if (again != null) {
                again
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
