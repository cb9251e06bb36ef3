/*
 * Scans a barcode with the camera and submits its text as a new payment wallet through
 * CashlessDataProvider. Once camera permission is granted, continuous decoding feeds one shared
 * callback. For each new text, the callback pauses and hides the scanner, shows a loader and calls
 * addPaymentWallet. On success the fragment navigates back; on failure an error dialog is shown,
 * and dismissing it restores the scanner and restarts decoding. lastScannedText links the callback
 * and the failure path, and onStart and onStop resume and pause the camera.
 */
package com.briterio.wallet.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.ticket.TicketType
import com.briterio.wallet.R
import com.briterio.wallet.databinding.CashlessActivityScanBinding
import com.briterio.wallet.repository.CashlessDataProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

class ScanWalletFragment : CoreFragment(R.layout.cashless_activity_scan) {

    /**
     * Resolved lazily on the first scan, so the fragment must still be attached to its activity
     * when a result arrives.
     */
    private val vibrator: Vibrator by lazy {
        requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    private val cashlessDataProvider: CashlessDataProvider by lazy {
        DataProviders.from(this).get(CashlessDataProvider::class.java)
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts. On grant, it
     * configures and resumes the scanner. On denial, both OK and cancel pop back, so the screen
     * does not stay open without a camera.
     */
    private val permReqLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            startBarcodeScanner()
            binding.barcodeScanner.resume()
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_camera_alert_title)
                .setMessage(R.string.permission_camera_alert_body)
                .setPositiveButton(R.string.general_alert_btn_ok) { _, _ ->
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                .setOnCancelListener {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                .show()
        }
    }

    private lateinit var binding: CashlessActivityScanBinding
    /**
     * Text of the last submitted code. It is set before the save call and cleared only on failure,
     * so a failed code can be scanned and submitted again.
     */
    private var lastScannedText: String? = null
    private val callback = object : BarcodeCallback {

        // Continuous decoding reports the same code on many consecutive frames; comparing with
        // lastScannedText collapses these into a single submission.
        override fun barcodeResult(result: BarcodeResult) {

            // Prevent duplicate scans
            if (result.text != null && result.text != lastScannedText) {

                // Remember the last scanned text
                lastScannedText = result.text

                // Haptics
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // 100 ms one-shot pulse at the default amplitude; older API levels take the
                    // plain duration overload instead.
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                else
                    vibrator.vibrate(100)

                // Ticket type
                val ticketType = when (result.barcodeFormat) {
                    // Any format without a listed TicketType counterpart falls through to CUSTOM.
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

                // Save
                requireView().findViewById<ProgressBar>(R.id.loader).isVisible = true
                requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).isVisible = false
                // Pausing the camera stops further callbacks while the save request is pending, so
                // only one addPaymentWallet call runs at a time.
                requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).pause()
                cashlessDataProvider.addPaymentWallet(requireActivity(), result.text) { success, wallet, error ->
                    if (success) {
                        // Navigating back only while resumed keeps a late result from popping some
                        // other screen; the success is tracked either way.
                        if (isResumed) {
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                        // Missing wallet fields are reported as empty strings rather than null.
                        Analytics.getAnalytics().trackWalletAddSuccess(wallet?.code ?: "", "", wallet?.identifier ?: "")
                    } else {
                        Analytics.getAnalytics().trackWalletAddFailed(wallet?.code ?: "", BriterioAnalytics.WalletAddFailedError.UNKNOWN_ERROR)
                        lastScannedText = null
                        // If the fragment has detached, no dialog is shown and the scanner stays
                        // hidden.
                        val ctx = context ?: return@addPaymentWallet
                        AlertDialog
                            .Builder(ContextThemeWrapper(ctx, android.R.style.Theme_Material_Dialog_NoActionBar))
                            .setTitle(R.string.wallet_scan_alert_error_title)
                            .setMessage(error)
                            .setPositiveButton(R.string.general_alert_btn_ok, null)
                            .setOnDismissListener {
                                // Runs on any dismissal, including OK or a tap outside the dialog,
                                // so the scanner always returns after a failure.
                                requireView().findViewById<ProgressBar>(R.id.loader).isVisible = false
                                requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).isVisible = true
                                // Restarts continuous decoding after a failure; lastScannedText was
                                // cleared, so the identical code can be scanned again.
                                startBarcodeScanner()
                            }
                            .show()
                    }
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = CashlessActivityScanBinding.bind(view)
        // Hides the scanner's built-in status text overlay.
        view.findViewById<View>(R.id.zxing_status_view)?.isVisible = false

        // When the permission is already granted, scanning starts here; otherwise the launcher's
        // callback starts it once the user answers.
        if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScanner()
        } else {
            permReqLauncher.launch(Manifest.permission.CAMERA)
        }

        binding.barcodeScanner.setOnClickListener {
            // A tap runs a single decode with the same callback, so the duplicate check and save
            // flow still apply.
            binding.barcodeScanner.decodeSingle(callback)
        }
    }

    private fun startBarcodeScanner() {
        // The decoder factory and the intent options are applied before decodeContinuous and
        // resume, so decoding starts with them in place.
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).barcodeView.decoderFactory = DefaultDecoderFactory(null)
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).initializeFromIntent(requireActivity().intent)
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).decodeContinuous(callback)
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).resume()
    }

    override fun onStart() {
        super.onStart()
        // Keeps the camera running only while the fragment is started. This pairs with the pause
        // in onStop.
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).resume()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).pause()
    }
}
