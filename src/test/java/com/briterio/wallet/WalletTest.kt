package com.briterio.wallet

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.StandInApi
import com.briterio.base.IModule
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.wallet.repository.CashlessDataProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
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
        wallets.getCashlesss().forEach { wallets.deleteById(it.id) }
        // The provider logs each refused code as it falls back to the error body
        ServiceProvider.register(CrashLoggingService::class.java, object : CrashLoggingService {
            override fun start() {}
            override fun logException(throwable: Throwable) {}
            override fun log(message: String?) {}
            override fun set(key: String?, value: String?) {}
        })
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun open(link: String): Pair<CoreActivity, CoreFragment?> {
        val activity = Robolectric.buildActivity(CoreActivity::class.java).setup().get()
        val fragment = module.open(activity, Uri.parse(link), null)
        fragment?.let { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        // as the window manager does once the window shows (Robolectric leaves it GONE)
        activity.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        return activity to fragment
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialog(activity: CoreActivity) = (activity.supportFragmentManager.fragments.last() as DialogFragment).dialog!!

    private fun answer(activity: CoreActivity, input: String) {
        val dialog = dialog(activity) as AlertDialog
        dialog.findViewById<EditText>(R.id.editInput)!!.setText(input)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun listShowsTheEmptyStateThenTheStoredWallets() {
        val (activity, _) = open("briterioexample://wallets")
        assertTrue(activity.requireViewById<View>(R.id.emptyContainer).isShown)

        wallets.addPaymentWallet(null, "CASH-0501") { _, _, _ -> }
        waitFor { "Festival wallet" in texts(activity.requireViewById(R.id.recyclerView)) }
        assertTrue(texts(activity.requireViewById(R.id.recyclerView)).containsAll(listOf("12.50", "tokens")))
    }

    @Test
    fun addingByCodeConnectsAndListsTheWalletAndAnUnknownCodeShowsTheError() {
        val (activity, _) = open("briterioexample://wallets")
        activity.requireViewById<View>(R.id.btnScan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog(activity).requireViewById<View>(R.id.btnInputCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, "CASH-0501")
        waitFor { Uri.parse("briterioexample://wallets") in app.opened }
        assertEquals(listOf("Festival wallet"), wallets.getCashlesss().map { it.title })

        activity.requireViewById<View>(R.id.btnScan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog(activity).requireViewById<View>(R.id.btnInputCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer(activity, "NOPE-9999")
        waitFor { "This code is not known." in texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        assertEquals(1, wallets.getCashlesss().size)
    }

    @Test
    fun addingByScanAsksForTheValidationFieldsAndConnectsTheWallet() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (activity, _) = open("briterioexample://wallets/scan")
        val view = activity.requireViewById<DecoratedBarcodeView>(R.id.barcodeScanner).barcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result("CASH-0502", null, null, BarcodeFormat.QR_CODE), null))

        waitFor { activity.supportFragmentManager.fragments.last() is DialogFragment }
        assertTrue("Last name on the wristband" in texts(dialog(activity).window!!.decorView))
        answer(activity, "Doe")
        waitFor { wallets.getCashlesss().isNotEmpty() }
        assertEquals(listOf("Doe"), wallets.getCashlesss().single().validationFields)
    }

    @Test
    fun linksAddWalletsAndEachKeepsItsOwnTransactions() {
        open("briterioexample://wallets/add?code=CASH-0501")
        waitFor { wallets.getCashlesss().size == 1 }

        val batch = Uri.encode("code=CASH-0502&validation_fields%5B%5D=Doe")
        assertNull(open("briterioexample://wallets/add-multiple?codes%5B%5D=$batch&silent=1").second)
        waitFor { wallets.getCashlesss().size == 2 }
        // both wallets have a transaction t1
        assertEquals(listOf("W-501__t1", "W-501__t2"), wallets.getCashless("W-501")!!.transactionList!!.map { it.id }.sorted())
        assertEquals(listOf("W-502__t1"), wallets.getCashless("W-502")!!.transactionList!!.map { it.id })
    }

    @Test
    fun detailShowsTheTransactionsAndRefreshUpdatesThemAndDeleteRemovesTheWallet() {
        wallets.addPaymentWallet(null, "CASH-0501") { _, _, _ -> }
        waitFor { wallets.getCashless("W-501") != null }
        val (activity, _) = open("briterioexample://wallets/W-501")
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Festival wallet", "12.50 tokens", "Top-up", "20.00 tokens", "Drinks", "7.50 tokens")))

        val file = File(data, "events/example-festival/editions/example-edition-2024/function/wallets.json")
        file.writeText(file.readText().replace("\"12.50\"", "\"4.50\"").replace("\"Drinks\"", "\"Food\""))
        activity.requireViewById<View>(R.id.btnRefresh).performClick()
        waitFor { "4.50 tokens" in texts(activity.window.decorView) }
        assertTrue("Food" in texts(activity.window.decorView))
        assertEquals(2, wallets.getCashless("W-501")!!.transactionList!!.size)

        activity.requireViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(wallets.getCashless("W-501"))
        assertEquals(emptyList<WalletTransaction>(), DatabaseStorage.getDatabase(app, "global", null).getRepository(WalletTransaction::class.java).findAll())
    }
}
