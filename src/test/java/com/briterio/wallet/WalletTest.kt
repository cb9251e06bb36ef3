package com.briterio.wallet

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.StandInApi
import com.briterio.openScreen
import com.briterio.scanCode
import com.briterio.shownTexts
import com.briterio.waitFor
import com.briterio.base.IModule
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.wallet.repository.CashlessDataProvider
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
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
import java.io.File
import java.nio.file.Files

/**
 * The wallet module against the API stand-in's wallets: CASH-0501 is the festival wallet,
 * CASH-0502 asks for the last name on the wristband.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class WalletTest {
    // A copy of stubs/data, which a test changes between two connects
    private val data = Files.createTempDirectory("standin").toFile().also { File("stubs/data").copyRecursively(it) }

    @get:Rule
    val api = StandInApi(data.toPath())

    private val app get() = api.app
    private val wallets get() = DataProviders.from(app).get(CashlessDataProvider::class.java)
    private val module get() = app.getModuleFeature("com.briterio.wallet", IModule::class.java)!!

    @Before
    fun setUp() {
        api.redirectAllHosts()
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        module.onCreate(app)
        // Wallets are removed by id, so each test starts with none stored.
        wallets.getCashlesss().forEach { wallets.deleteById(it.id) }
        // The provider logs each refused code as it falls back to the error body
        ServiceProvider.register(CrashLoggingService::class.java, object : CrashLoggingService {
            override fun start() {}
            override fun logException(throwable: Throwable) {}
            override fun log(message: String?) {}
            override fun set(key: String?, value: String?) {}
        })
    }

    private fun open(link: String) = app.openScreen("com.briterio.wallet", link)
        // as the window manager does once the window shows (Robolectric leaves it GONE)
        ?.also { it.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE) }

    /**
     * Assumes the newest fragment is a dialog fragment; the !! fails if its dialog has not been
     * created yet.
     */
    private fun dialog(activity: AppCompatActivity) = (activity.supportFragmentManager.fragments.last() as DialogFragment).dialog!!

    private fun answer(activity: AppCompatActivity, input: String) {
        val dialog = dialog(activity) as AlertDialog
        dialog.findViewById<EditText>(R.id.editInput)!!.setText(input)
        // Pressing the positive button starts the wallet request; its result arrives later, which
        // is why callers wait after answering.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun listShowsTheEmptyStateThenTheStoredWallets() {
        val activity = open("briterioexample://wallets")!!
        assertTrue(activity.requireViewById<View>(R.id.emptyContainer).isShown)

        // The wallet is connected straight through the provider with a no-op callback; the open
        // list must update by itself.
        wallets.addPaymentWallet(null, "CASH-0501") { _, _, _ -> }
        waitFor { "Festival wallet" in shownTexts(activity.requireViewById(R.id.recyclerView)) }
        // Amount and unit appear as separate texts in the list row.
        assertTrue(shownTexts(activity.requireViewById(R.id.recyclerView)).containsAll(listOf("12.50", "tokens")))
    }

    @Test
    fun addingByCodeConnectsAndListsTheWalletAndAnUnknownCodeShowsTheError() {
        val activity = open("briterioexample://wallets")!!
        activity.requireViewById<View>(R.id.btnScan).performClick()
        // Idling the main looper commits the chooser dialog's fragment before dialog() reads the
        // fragment list; the idle after the next click does the same for the code input dialog.
        shadowOf(Looper.getMainLooper()).idle()
        dialog(activity).requireViewById<View>(R.id.btnInputCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, "CASH-0501")
        // A connected wallet leads the app to open the wallet list link, which app.opened records.
        waitFor { Uri.parse("briterioexample://wallets") in app.opened }
        assertEquals(listOf("Festival wallet"), wallets.getCashlesss().map { it.title })

        activity.requireViewById<View>(R.id.btnScan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog(activity).requireViewById<View>(R.id.btnInputCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, "NOPE-9999")
        waitFor { "This code is not known." in shownTexts(ShadowDialog.getLatestDialog().window!!.decorView) }
        // The unknown code shows the error and leaves the stored wallets at one.
        assertEquals(1, wallets.getCashlesss().size)
    }

    @Test
    fun addingByScanAsksForTheValidationFieldsAndConnectsTheWallet() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The camera permission is granted before the scan link opens, so the screen shows the
        // barcode view that scanCode writes into.
        val activity = open("briterioexample://wallets/scan")!!
        scanCode(activity.requireViewById<DecoratedBarcodeView>(R.id.barcodeScanner).barcodeView, "CASH-0502")

        waitFor { activity.supportFragmentManager.fragments.last() is DialogFragment }
        assertTrue("Last name on the wristband" in shownTexts(dialog(activity).window!!.decorView))
        answer(activity, "Doe")
        waitFor { wallets.getCashlesss().isNotEmpty() }
        // The answer to the prompt is stored as the wallet's only validation field.
        assertEquals(listOf("Doe"), wallets.getCashlesss().single().validationFields)
    }

    @Test
    fun detailInTheAppKeepsItsToolbarBelowTheStatusBarAndItsButtonsAboveTheBottomBar() {
        wallets.addPaymentWallet(null, "CASH-0501") { _, _, _ -> }
        waitFor { wallets.getCashless("W-501") != null }
        // The edition is synced before MainActivity is built.
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val link = Uri.parse("briterioexample://wallets/W-501")
        val detail = module.open(main, link, null) as CoreFragment
        // module.open only returns the detail fragment, and main.open puts it on screen inside
        // MainActivity.
        main.open(detail, link)
        shadowOf(Looper.getMainLooper()).idle()
        // a phone's status bar and gesture navigation bar
        ViewCompat.dispatchApplyWindowInsets(main.requireViewById(R.id.root), WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 48, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 32)).build())
        // The insets are 48 px at the top and 32 px at the bottom, and the looper is idled so the
        // layout they cause is applied before measuring.
        shadowOf(Looper.getMainLooper()).idle()

        // Returns a view's y position within the window, read from getLocationInWindow.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        assertTrue(top(detail.requireView().requireViewById(R.id.toolbar)) >= 48)
        val delete = detail.requireView().requireViewById<View>(R.id.btnDelete)
        // The delete button's bottom edge must sit at or above the top of the bottom navigation
        // bar.
        assertTrue(top(delete) + delete.height <= top(main.requireViewById(R.id.bottomNavigationView)))
    }

    @Test
    fun linksAddWalletsAndEachKeepsItsOwnTransactions() {
        open("briterioexample://wallets/add?code=CASH-0501")
        waitFor { wallets.getCashlesss().size == 1 }

        val batch = Uri.encode("code=CASH-0502&validation_fields%5B%5D=Doe")
        // The batch link is silent, so no screen opens and open returns null while the second
        // wallet is still added.
        assertNull(open("briterioexample://wallets/add-multiple?codes%5B%5D=$batch&silent=1"))
        waitFor { wallets.getCashlesss().size == 2 }
        // both wallets have a transaction t1
        assertEquals(listOf("W-501__t1", "W-501__t2"), wallets.getCashless("W-501")!!.transactionList!!.map { it.id }.sorted())
        // Stored transaction ids are the wallet id, two underscores and the transaction id, so the
        // two t1 transactions stay apart.
        assertEquals(listOf("W-502__t1"), wallets.getCashless("W-502")!!.transactionList!!.map { it.id })
    }

    @Test
    fun detailShowsTheTransactionsAndRefreshUpdatesThemAndDeleteRemovesTheWallet() {
        wallets.addPaymentWallet(null, "CASH-0501") { _, _, _ -> }
        waitFor { wallets.getCashless("W-501") != null }
        val activity = open("briterioexample://wallets/W-501")!!
        // The balance and each transaction amount read as one text with their unit.
        assertTrue(shownTexts(activity.window.decorView).containsAll(listOf("Festival wallet", "12.50 tokens", "Top-up", "20.00 tokens", "Drinks", "7.50 tokens")))

        val file = File(data, "events/example-festival/editions/example-edition-2024/function/wallets.json")
        // The copied JSON now gives a new balance and a new transaction title, and the refresh
        // must fetch and show them.
        file.writeText(file.readText().replace("\"12.50\"", "\"4.50\"").replace("\"Drinks\"", "\"Food\""))
        activity.requireViewById<View>(R.id.btnRefresh).performClick()
        waitFor { "4.50 tokens" in shownTexts(activity.window.decorView) }
        assertTrue("Food" in shownTexts(activity.window.decorView))
        // The refresh keeps two transactions, so it replaces the stored list rather than appending
        // to it.
        assertEquals(2, wallets.getCashless("W-501")!!.transactionList!!.size)

        activity.requireViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(wallets.getCashless("W-501"))
        // Deleting the wallet also removes its transactions from the global database's
        // WalletTransaction repository.
        assertEquals(emptyList<WalletTransaction>(), DatabaseStorage.getDatabase(app, "global", null).getRepository(WalletTransaction::class.java).findAll())
    }
}
