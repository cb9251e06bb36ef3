package com.briterio.ticketscanner

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.StandInApi
import com.briterio.openScreen
import com.briterio.scanCode
import com.briterio.shownTexts
import com.briterio.waitFor
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.identityprovider.IdentityProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityprovider.UserIdentity
import com.briterio.ticket.Ticket
import com.briterio.ticket.TicketType
import com.briterio.ticketscanner.model.TicketTypeConverter
import com.briterio.ticketscanner.model.asApiType
import com.briterio.ticketscanner.model.asBarcodeFormat
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.TicketDetailActivity
import com.briterio.ticketscanner.view.TicketScanActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The tickets module against the API stand-in's tickets: EXF24-0001 is Alex's, EXF24-0002 asks for
 * the order's e-mail address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class TicketsTest {

    /**
     * No data copy is passed, as no test here edits the stubbed files.
     */
    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    private val tickets get() = DataProviders.from(app).get(TicketDataProvider::class.java)
    /**
     * These getters look the provider and module up again on each use; the !! fails at once if the
     * module is not registered under that name.
     */
    private val module get() = app.getModuleFeature("com.briterio.ticketscanner", IModule::class.java)!!

    @Before
    fun setUp() {
        // Redirecting runs first, before the edition sync and onCreate below make any requests.
        api.redirectAllHosts()
        // Picasso's own provider, which the merged manifest would declare
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        module.onCreate(app)
        // Tickets are deleted one by one from the list read before the loop, leaving the store
        // empty for each test.
        tickets.getTickets().forEach(tickets::delete)
    }

    /**
     * A link may open no screen, as the silent batch does, so the result is nullable and the
     * visibility dispatch runs only when an activity came back.
     */
    private fun open(link: String) = app.openScreen("com.briterio.ticketscanner", link)
        // as the window manager does once the window shows (Robolectric leaves it GONE)
        ?.also { it.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE) }

    /** The camera's decoder reading the code. */
    private fun scan(text: String): TicketScanActivity {
        // The permission is granted before setup, so the scan activity starts its camera view
        // rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(TicketScanActivity::class.java).setup().get()
        // setup() has already run the activity to resumed, so the barcode view exists when the
        // code is fed to it.
        scanCode(scanner.requireViewById<DecoratedBarcodeView>(R.id.barcodeScanner).barcodeView, text)
        return scanner
    }

    private fun detailOf(started: Activity): TicketDetailActivity {
        // nextStartedActivity removes the intent from the queue, so each call reads the next
        // started screen; the detail activity is then built with that same intent and its extras.
        val intent = shadowOf(started).nextStartedActivity
        assertEquals(TicketDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TicketDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun listShowsTheEmptyStateThenTheStoredTicketsWithTheAddButton() {
        val activity = open("briterioexample://tickets")!!
        // Both the empty state and the scan button show while the store holds no tickets.
        assertTrue(activity.requireViewById<View>(R.id.emptyContainer).isShown)
        assertTrue(activity.requireViewById<View>(R.id.btnScan).isShown)

        // The ticket is added straight through the provider with a no-op callback; the already
        // open list must pick it up on its own.
        tickets.addTicket(null, null, "EXF24-0001") { _, _, _ -> }
        waitFor { activity.requireViewById<RecyclerView>(R.id.recyclerView).childCount == 1 }
        assertTrue("Alex Doe" in shownTexts(activity.requireViewById(R.id.recyclerView)))
    }

    @Test
    fun scanningAKnownCodeStoresTheTicketAndOpensItsDetail() {
        val scanner = scan("EXF24-0001")
        // The scanner finishes once the scanned ticket has been stored and its detail started.
        waitFor { scanner.isFinishing }

        val ticket = tickets.getTickets().single()
        assertEquals(TicketType.QR_CODE, ticket.type)
        // A scanned code is stored with type QR code and source manual.
        assertEquals(Ticket.SOURCE_MANUAL, ticket.source)
        val detail = detailOf(scanner)
        assertTrue(shownTexts(detail.window.decorView).containsAll(listOf("Alex Doe", "North gate")))

        // Deleting it, once confirmed, removes it
        detail.requireViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running the main looper lets the confirmed delete and the finish of the detail screen
        // happen before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(detail.isFinishing)
        assertEquals(emptyList<Ticket>(), tickets.getTickets())
    }

    @Test
    fun aCodeNeedingValidationAsksForItAndAnUnknownCodeShowsTheApiError() {
        // The provider logs each refused code as it falls back to the error body
        ServiceProvider.register(CrashLoggingService::class.java, object : CrashLoggingService {
            override fun start() {}
            override fun logException(throwable: Throwable) {}
            override fun log(message: String?) {}
            override fun set(key: String?, value: String?) {}
        })
        val scanner = scan("EXF24-0002")
        // The validation prompt is a dialog fragment added to the scanner's fragment manager.
        waitFor { scanner.supportFragmentManager.fragments.isNotEmpty() }
        val dialog = (scanner.supportFragmentManager.fragments.single() as DialogFragment).dialog as AlertDialog
        assertTrue(shownTexts(dialog.window!!.decorView).containsAll(
            listOf("Please confirm the details that belong to this code.", "E-mail address used for the order")))

        // a wrong answer asks again with the server's message
        dialog.findViewById<EditText>(R.id.editInput)!!.setText("kim@example.org")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A refused answer adds a second dialog fragment rather than reusing the first, so the
        // count reaches 2 and last() is the new prompt.
        waitFor { scanner.supportFragmentManager.fragments.size == 2 }
        val again = (scanner.supportFragmentManager.fragments.last() as DialogFragment).dialog as AlertDialog
        assertTrue("These details do not match this code." in shownTexts(again.window!!.decorView))

        again.findViewById<EditText>(R.id.editInput)!!.setText("sam@example.org")
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { tickets.getTickets().isNotEmpty() }
        // Only the accepted answer is kept in the ticket's validation fields.
        assertEquals(listOf("sam@example.org"), tickets.getTickets().single().validationFields)
        // detailOf fails unless the validated ticket's detail screen was started.
        detailOf(scanner)

        val unknown = scan("NOPE-9999")
        // The latest dialog may still be the earlier validation prompt, so the wait also requires
        // a different dialog to be showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() !== dialog }
        assertTrue("This code is not known." in shownTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals(1, tickets.getTickets().size)
        // An unknown code stores nothing and starts no detail screen.
        assertNull(shadowOf(unknown).nextStartedActivity)

        // once the error is closed, the same code can be tried again
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        scanCode(unknown.requireViewById<DecoratedBarcodeView>(R.id.barcodeScanner).barcodeView, "NOPE-9999")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() !== error }
        // The rescan on the same scanner shows a fresh error dialog, so closing the error lets the
        // same code be read again.
        assertTrue(ShadowDialog.getLatestDialog() !== error)
    }

    @Test
    fun linksAddTicketsAndASilentBatchOpensNoScreen() {
        // A single-add link opens a screen and stores the ticket.
        assertNotNull(open("briterioexample://tickets/add?code=EXF24-0001"))
        waitFor { tickets.getTickets().size == 1 }

        // each tickets[] value is itself an encoded query
        val batch = Uri.encode("code=EXF24-0002&validation_fields%5B%5D=sam%40example.org")
        // The tickets[] parameter holds the encoded query built above; with silent=1 no screen
        // opens, so open returns null while the ticket is still added.
        assertNull(open("briterioexample://tickets/add-multiple?tickets%5B%5D=$batch&silent=1"))
        waitFor { tickets.getTickets().size == 2 }
        // Order numbers are sorted because the store's order is not what is under test.
        assertEquals(listOf("ORD-1001", "ORD-1002"), tickets.getTickets().mapNotNull { it.orderNumber }.sorted())
    }

    @Test
    fun aSignedInUsersAccountTicketsReplaceTheAccountsEarlierOnes() {
        // One account ticket and one manual ticket are stored before the user signs in.
        tickets.store(Ticket().apply { orderNumber = "ORD-OLD"; source = Ticket.SOURCE_ACCOUNT })
        tickets.store(Ticket().apply { orderNumber = "ORD-MINE"; source = Ticket.SOURCE_MANUAL })
        val user = object : IdentityProvider() {
            override val authenticated = true
            override val identity = UserIdentity("test", "u1", "Alex", "Doe", "alex@example.org")
            override val priority = 1
            override val showInSettings = false
            override val title = ""
            override val description = ""
            override fun authenticate(activity: Activity, callback: (Boolean, String?) -> Unit) {}
            override fun unauthenticate() {}
        }
        // Reflection replaces the singleton in IdentityProviderManager with one built through its
        // private List constructor, holding only this signed-in provider.
        IdentityProviderManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(null, IdentityProviderManager::class.java.getDeclaredConstructor(List::class.java).apply { isAccessible = true }.newInstance(listOf(user)))

        IdentityProviderManager.broadcastLoginStateChanged(app)
        waitFor { tickets.getTickets().any { it.orderNumber == "ORD-1001" } }
        assertEquals(listOf("ORD-1001", "ORD-MINE"), tickets.getTickets().mapNotNull { it.orderNumber }.sorted())
    }

    @Test
    fun codeTypesConvertBothWaysAndDrawInTheirOwnFormat() {
        assertEquals(TicketType.QR_CODE, TicketTypeConverter.fromApiType("qr_code"))
        assertEquals("code_128", TicketType.CODE_128.asApiType())
        // An API type name with no matching TicketType yields null.
        assertNull(TicketTypeConverter.fromApiType("hologram"))
        for (type in TicketType.values().filter { it != TicketType.CUSTOM })
            // Every type except CUSTOM goes to its API name and back unchanged, and its barcode
            // format has the same enum name, e.g. QR_CODE becomes qr_code and back, and maps to
            // the QR_CODE format.
            assertEquals(type, TicketTypeConverter.fromApiType(type.asApiType()).also { assertEquals(type.name, type.asBarcodeFormat().name) })
    }
}
