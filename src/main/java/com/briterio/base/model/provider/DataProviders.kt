/*
 * Caches one instance of each provider class in a map that fills on first request, using the
 * no-argument constructor and then onCreate. get is synchronized, so two threads never build the
 * same class twice. One holder is kept for the process and reused as long as the application
 * context stays the same.
 */
package com.briterio.base.model.provider

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Hands out one instance of each data provider class per application, created on first request.
 */
class DataProviders private constructor(private val context: Context) {

    private val providers = HashMap<Class<*>, DataProvider>()

    @Synchronized
    operator fun <T : DataProvider> get(clazz: Class<T>): T {
        // cast checks the stored instance against the requested class before returning it.
        providers[clazz]?.let { return clazz.cast(it)!! }

        // Throws a reflection exception when the class is abstract or has no no-argument
        // constructor.
        val provider = clazz.getDeclaredConstructor().newInstance()
        provider.onCreate(context)
        providers[clazz] = provider
        return provider
    }

    inline fun <reified T : DataProvider> get(): T = get(T::class.java)

    companion object {

        private var instance: DataProviders? = null

        @JvmStatic
        @Synchronized
        fun from(context: Context): DataProviders {
            val app = context.applicationContext
            // A different application context creates a new holder whose cache starts empty.
            return instance?.takeIf { it.context === app } ?: DataProviders(app).also { instance = it }
        }

        @JvmStatic
        fun from(fragment: Fragment): DataProviders = from(fragment.requireContext())
    }
}
