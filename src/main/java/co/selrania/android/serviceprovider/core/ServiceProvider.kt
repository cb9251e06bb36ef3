/*
 * Keeps one service object per Class key in a concurrent map, so registration and lookup may run
 * on different threads. A service must be registered before the first get for its type.
 */
package co.selrania.android.serviceprovider.core

import java.util.concurrent.ConcurrentHashMap

/**
 * Service locator: one service is registered per type (usually an interface) and looked up by it.
 */
object ServiceProvider {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(clazz: Class<T>, service: T) {
        // Registering again for the same class replaces the earlier service.
        services[clazz] = service
    }

    /**
     * Throws IllegalStateException when no service has been registered for the type.
     */
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T {
        // Keys are exact Class objects, so a service registered under its implementation class is
        // not found by asking for its interface.
        val service = services[clazz] ?: throw IllegalStateException("No service registered for " + clazz.name)
        // The map holds no null values, so cast never returns null here and the !! does not fire.
        return clazz.cast(service)!!
    }

    /**
     * Kotlin callers can write get<LoggingService>() instead of passing a class.
     */
    inline fun <reified T : Any> get(): T = get(T::class.java)
}
