package com.briterio.tickettypes.provider

import android.graphics.Color
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class TicketTypesDataProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun syncedTicketTypesAreFoundByIdentifierWithTheirColours() {
        val provider = DataProviders.from(api.app)
            .get(TicketTypesDataProvider::class.java)
        provider.sync()

        assertEquals(Color.parseColor("#ffd166"), provider.getTicketType("weekend")!!.valueColor)
        assertEquals(Color.parseColor("#8ecae6"), provider.getTicketType("day-saturday")!!.valueColor)
        assertNull(provider.getTicketType("vip"))
    }
}
