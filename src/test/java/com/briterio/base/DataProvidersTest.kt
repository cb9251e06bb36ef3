/*
 * Checks that DataProviders hands out one provider instance per provider class, and the same one
 * whether it is looked up from the application or from its base context. CountingProvider counts
 * how often onCreate runs, so a single creation can be told apart from repeated ones.
 * OtherProvider shows that a different class gets a different instance.
 */
package com.briterio.base

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataProvidersTest {

    /**
     * Counts its onCreate calls so the test can prove the provider was created only once.
     */
    class CountingProvider : DataProvider() {
        var created = 0
        override fun onCreate(context: Context) {
            super.onCreate(context)
            created++
        }
    }

    class OtherProvider : DataProvider()

    @Test
    fun handsOutOneCreatedInstancePerType() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val fromApp = DataProviders.from(app).get(CountingProvider::class.java)
        /**
         * The index form here and the reified get<T>() below must return the very object that
         * get(Class) gave.
         */
        val fromActivityContext = DataProviders.from(app.baseContext)[CountingProvider::class.java]

        assertSame(fromApp, fromActivityContext)
        assertSame(fromApp, DataProviders.from(app).get<CountingProvider>())
        /**
         * Three lookups happened, yet onCreate ran once, so later lookups reuse the created
         * instance.
         */
        assertEquals(1, fromApp.created)
        assertSame(app, fromApp.context)
        assertNotSame(fromApp, DataProviders.from(app).get(OtherProvider::class.java))
    }
}
