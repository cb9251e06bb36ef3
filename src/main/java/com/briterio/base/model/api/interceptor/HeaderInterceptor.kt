/*
 * Adds identifying headers to every outgoing OkHttp request and passes the rebuilt request down
 * the chain.
 */
package com.briterio.base.model.api.interceptor

import android.content.Context
import com.briterio.base.CoreApp
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the API on every request which app, version, platform and language asks.
 */
class HeaderInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The app is read on every request, so a changed locale shows on the next call; header()
        // replaces any value of the same name already set.
        val app = CoreApp.from(context)
        return chain.proceed(
            chain.request().newBuilder()
                .header("x-app-platform", "android")
                .header("x-app-version", app.appVersion)
                .header("x-app-user-id", app.generatedUUID)
                .header("Accept-Language", app.currentLocale)
                .build()
        )
    }
}
