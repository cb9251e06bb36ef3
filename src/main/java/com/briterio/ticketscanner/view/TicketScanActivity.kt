/*
 * Scans a barcode with the camera, sends its text and format as a new ticket, and opens that
 * ticket's details when the add succeeds. onCreate either starts continuous decoding right away or
 * asks for camera permission; onRequestPermissionsResult then starts the scanner or shows a dialog
 * that closes the activity. Every decoded result goes to one shared callback. It drops repeats
 * using lastScannedText, pauses and hides the scanner, and calls ticketDataProvider.addTicket.
 * After a failure, closing the error dialog brings the scanner back, while onStart and onStop
 * resume and pause it with the activity's visibility.
 */
package com.briterio.ticketscanner.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.selrania.android.navigation.kotlin.startActivity
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import kotlinx.android.synthetic.main.ticketscanner_activity_scan.*

class TicketScanActivity : CoreActivity() {

    private val vibrator by lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator }
    // Fetched from DataProviders for this activity on first use, which happens inside the scan
    // callback.
    private val ticketDataProvider: TicketDataProvider by lazy {
        DataProviders.from(this).get(TicketDataProvider::class.java)
    }

    // Text of the scan currently handled or last added; null lets any code through, including the
    // one scanned before.
    private var lastScannedText: String? = null
    // Request code that onRequestPermissionsResult must see before treating the result as a camera
    // grant.
    private val REQUEST_CAMERA = 226
    private val beepManager by lazy { BeepManager(this) }

    // Used both by continuous decoding and by the single decode a tap on the scanner starts.
    private val callback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {

            if (result.text == null) return
            // Scans that repeat the text of the last handled scan are dropped, because continuous
            // decoding reports the same code on many frames while it stays in view.
            // lastScannedText is cleared after a failed add, so the same code can be scanned again.
            if (result.text == lastScannedText) return

            // Set before the network call, so frames of the same code are ignored while the add is
            // pending and after it succeeds.
            lastScannedText = result.text

            // API 26 and up take a VibrationEffect; older versions use the duration-only overload,
            // and both vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                  100L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(100L)
            }

            // Each named ZXing format maps to the TicketType of the same name; any format not
            // listed here becomes CUSTOM.
            val ticketType = when (result.barcodeFormat) {
                BarcodeFormat.AZTEC -> TicketType.AZTEC
                BarcodeFormat.CODABAR -> TicketType.CODABAR
                BarcodeFormat.CODE_39 -> TicketType.CODE_39
                BarcodeFormat.CODE_93 -> TicketType.CODE_93
                BarcodeFormat.CODE_128 -> TicketType.CODE_128
                BarcodeFormat.DATA_MATRIX -> TicketType.DATA_MATRIX
                BarcodeFormat.EAN_8 -> TicketType.EAN_8
                BarcodeFormat.EAN_13 -> TicketType.EAN_13
                BarcodeFormat.ITF -> TicketType.ITF
                BarcodeFormat.MAXICODE -> TicketType.MAXICODE
                BarcodeFormat.PDF_417 -> TicketType.PDF_417
                BarcodeFormat.QR_CODE -> TicketType.QR_CODE
                BarcodeFormat.RSS_14 -> TicketType.RSS_14
                BarcodeFormat.RSS_EXPANDED -> TicketType.RSS_EXPANDED
                BarcodeFormat.UPC_A -> TicketType.UPC_A
                BarcodeFormat.UPC_E -> TicketType.UPC_E
                BarcodeFormat.UPC_EAN_EXTENSION -> TicketType.UPC_EAN_EXTENSION
                else -> TicketType.CUSTOM
            }

            // The scanner is paused and hidden before the network call so that no second ticket
            // add can start while this one is pending. On failure it is resumed when the error
            // dialog is closed.
            loader.visibility = View.VISIBLE
            barcodeScanner.visibility = View.GONE
            barcodeScanner.pause()

            // The result lambda gets a success flag, the ticket if any, and an error message used
            // as the dialog text.
            ticketDataProvider.addTicket(this@TicketScanActivity, ticketType, result.text) {
                success, ticket, error ->

                if (success) {
                    // The activity finishes before the detail screen is started, so back from
                    // details skips the scanner; a null ticket on success just closes it.
                    finish()
                    // Missing ticket fields are tracked as empty strings.
                    Analytics.getAnalytics().trackTicketAddSuccess(
                      ticket?.code ?: "",
                      ticket?.email ?: "",
                      ticket?.identifier ?: "")
                    if (ticket != null) {
                        startActivity(TicketDetailActivity::class) {
                            putExtra(TicketDetailActivity.EXTRA_TICKET, ticket.getId())
                        }
                    }
                } else {
                    // Every failure is tracked as UNKNOWN_ERROR, whatever the error text says.
                    Analytics.getAnalytics().trackTicketAddFailed(
                      ticket?.code ?: "",
                      BriterioAnalytics.TicketAddFailedError.UNKNOWN_ERROR)
                    // Cleared so that scanning the same code again passes the repeat check.
                    lastScannedText = null

                    // No dialog is shown once the activity is finishing, since it would have no
                    // live window; the scanner then stays paused.
                    if (!isFinishing) {
                        ContextThemeWrapper(
                          this@TicketScanActivity, android.R.style.Theme_Material_Dialog_NoActionBar).let {
                            AlertDialog.Builder(it)
                              .setTitle(R.string.wallet_scan_alert_error_title)
                              .setMessage(error)
                              .setPositiveButton(R.string.general_alert_btn_ok, null)
                              .setOnDismissListener {
                                  // The dismiss listener runs for the OK button and for any other
                                  // way of closing the dialog.
                                  loader.visibility = View.GONE
                                  barcodeScanner.visibility = View.VISIBLE
                                  barcodeScanner.resume()
                              }
                              .show()
                        }
                    }
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ticketscanner_activity_scan)
        injectViews()

        // Hides the library's status text when the layout has that view; the safe call covers
        // layouts without it.
        findViewById<View>(R.id.zxing_status_view)?.visibility = View.GONE

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(com.briterio.base.R.drawable.ico_back_bidirection))

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScanner()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }

        // decodeSingle switches the view to single-result mode, so after a tap only the next
        // decoded code reaches the callback.
        barcodeScanner.setOnClickListener {
            barcodeScanner.decodeSingle(callback)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // permission not granted
        if (!(requestCode == REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Denial or a mismatched request code ends the activity, whether the dialog is
            // confirmed or cancelled.
            AlertDialog.Builder(this)
              .setTitle(R.string.permission_camera_alert_title)
              .setMessage(R.string.permission_camera_alert_body)
              .setPositiveButton(R.string.general_alert_btn_ok, { _, _ -> finish() })
              .setOnCancelListener { finish() }
              .show()
        } else {
            startBarcodeScanner()
            // The grant can arrive after onStart has already run, so the newly configured scanner
            // is resumed here.
            barcodeScanner.resume()
        }
    }

    private fun startBarcodeScanner() {
        // A null format list lets the decoder accept every format it supports.
        barcodeScanner.barcodeView.decoderFactory = DefaultDecoderFactory(null)
        // Reads scan options from the intent that launched this activity before decoding starts.
        barcodeScanner.initializeFromIntent(intent)
        barcodeScanner.decodeContinuous(callback)
    }

    override fun onStart() {
        super.onStart()
        barcodeScanner.resume()
    }

    override fun onStop() {
        super.onStop()
        barcodeScanner.pause()
    }

}
