/*
 * Downloads per-locale string translations for the configured festival edition and installs them
 * into Restring, whose strings are applied to inflated views through the ViewPump interceptors.
 * init must be called before refresh, because refresh reads the stored context. refresh starts one
 * request per locale listed in the supportedLocales resource and creates the Retrofit API lazily
 * on first use.
 */
package com.briterio.toa

import android.content.Context
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.util.FontLayoutInterceptor
import com.briterio.toa.api.TranslationOverAirApi
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.reword.RewordInterceptor
import dev.b3nedikt.viewpump.ViewPump
import java.util.Locale
import kotlin.jvm.JvmStatic
import rx.schedulers.Schedulers

object TranslationsOverAirService {
    private lateinit var context: Context
    private var api: TranslationOverAirApi? = null

    @JvmStatic
    fun init(context: Context) {
        // Stores the application context so the singleton does not hold on to an Activity.
        this.context = context.applicationContext
        Restring.init(context)

        ViewPump.init(
            RewordInterceptor,//applies the Restring translations to inflated views.
            FontLayoutInterceptor()
        )
    }

    private fun getApi(context: Context): TranslationOverAirApi {
        if (api === null) {
            api = Api.createRestAdapterBuilder(context)
                .build()
                .create(TranslationOverAirApi::class.java)
        }

        return api!!
    }

    /**
     * Loads the translations for all supported locales.
     */
    fun refresh() {
        val api = getApi(context)

        val festivalId = Api.festival(context)
        val editionId = Api.edition(context)

        val locales = context.applicationContext.getString(R.string.supportedLocales)
            .split(",").map { it.trim() }

        // Each locale is emitted on the io scheduler and its request runs there with a blocking
        // execute; an exception ends the stream, so later locales are skipped and the error goes
        // to the crash logging service.
        rx.Observable
            .from(locales)
            .observeOn(Schedulers.io())
            .subscribe(
                { locale ->
                    val translations = api
                        .fetchTranslations(festivalId, editionId, locale)
                        .execute()
                        .body().let {
                            //filter off nullable values.
                            it?.entries?.mapNotNull { entry ->
                                entry.value?.let { value -> Pair(entry.key, value) }
                            }?.toMap().orEmpty()
                        }

                    // Null translation values were dropped above, and a missing body yields an
                    // empty map.
                    Restring.putStrings(Locale.forLanguageTag(locale), translations)
                },
                { error ->
                    ServiceProvider.get(CrashLoggingService::class.java).logException(error)
                }
            )
    }
}
