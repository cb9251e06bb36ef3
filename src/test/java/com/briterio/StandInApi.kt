/*
 * A JUnit rule that gives each test its own FestivalApiStandIn server and a clean static state.
 * before() registers logging and crash services that collect errors, and empties the static maps
 * of DatabaseStorage and Restring. It then starts the server and points the TestCoreApp's
 * testApiUrl at it. after() clears Api's cached adapter and client, stops the server and rethrows
 * the first collected error. redirectAllHosts works only between the two, because it reads the
 * server field.
 */
package com.briterio

import androidx.test.core.app.ApplicationProvider
import apistandin.FestivalApiStandIn
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.sun.net.httpserver.HttpServer
import dev.b3nedikt.restring.Restring
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Runs the festival API stand-in over a data folder (stubs/data unless given) on a free port for
 * one test and makes it the TestCoreApp's API. Api keeps the Retrofit of the first url it was asked for; it is dropped before
 * and after the test so each test gets its own. An error the code logs fails the test.
 */
class StandInApi(private val data: Path = Paths.get("stubs/data")) : ExternalResource() {

    /**
     * lateinit: reading it before before() has run throws, and that includes reading it through
     * redirectAllHosts.
     */
    lateinit var server: HttpServer

    val app: TestCoreApp get() = ApplicationProvider.getApplicationContext()

    /**
     * Filled by the registered services while the test runs; after() reports only the first entry.
     */
    private val errors = mutableListOf<Throwable>()

    override fun before() {
        ServiceProvider.register(LoggingService::class.java, object : LoggingService {
            override fun log(message: String?) {}
            override fun log(tag: Any?, message: String?) {}
            // Only errors are kept; plain messages are discarded.
            override fun log(tag: Any?, error: Throwable) { errors += error }
        })
        ServiceProvider.register(CrashLoggingService::class.java, object : CrashLoggingService {
            override fun start() {}
            override fun logException(throwable: Throwable) { errors += throwable }
            override fun log(message: String?) {}
            override fun set(key: String?, value: String?) {}
        })
        // DatabaseStorage keeps the databases of earlier tests open: each test starts from a database of its own
        (DatabaseStorage::class.java.getDeclaredField("databases").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Restring keeps the translations put in earlier tests: each test starts without any
        (Restring::class.java.getDeclaredField("strings").apply { isAccessible = true }.get(Restring) as MutableMap<*, *>).clear()
        // Port 0 lets the system pick a free port, so repeated runs don't clash; the real port is
        // read back from server.address.
        server = FestivalApiStandIn.start(0, data)
        // The url ends with a slash, as Retrofit requires of a base url.
        app.testApiUrl = "http://${server.address.hostString}:${server.address.port}/v6/"
        // Clearing the cached adapter makes the next Api call build one for this run's port
        // instead of an earlier test's.
        setApiStatic("sRestAdapter", null)
    }

    override fun after() {
        setApiStatic("sRestAdapter", null)
        setApiStatic("sOkHttpClient", null)
        server.stop(0)
        // This throw comes after server.stop, so a test that logged an error still leaves no
        // server running.
        errors.firstOrNull()?.let { throw AssertionError("The code logged an error", it) }
    }

    /**
     * Sends also the requests to hosts the code names itself (the function API) to the stand-in,
     * through an interceptor on the app's shared OkHttp client.
     */
    fun redirectAllHosts() {
        val host = server.address.hostString
        val port = server.address.port
        // The cached client is cleared first, so the builder below starts from a fresh client
        // rather than one stored by an earlier call.
        setApiStatic("sOkHttpClient", null)
        val client: OkHttpClient = Api.getOkHttpClient(app).newBuilder()
            .addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host(host).port(port).build()
                // Path and query stay as they were, while the scheme becomes http and the host and
                // port become the server's. An https request to any host therefore lands on the
                // local server.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        // Api reads the static field, so later requests built from it go through the interceptor.
        setApiStatic("sOkHttpClient", client)
    }

    private fun setApiStatic(name: String, value: Any?) {
        // These fields are static, so null serves as the receiver. getDeclaredField throws if Api
        // declares no field with that name.
        Api::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
