/*
 * Shows a themed dialog that offers ways to add a wallet: scanning a QR code or typing a code in.
 * Its content comes from onCreateView, which DialogFragment places into the plain Dialog built in
 * onCreateDialog. Click handlers are attached in onViewCreated, once binding is set. Each handler
 * first dismisses this dialog, then either opens the "wallets/scan" route through CoreApp or shows
 * InputCodeDialogFragment.
 */
package com.briterio.wallet.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.briterio.base.CoreApp
import com.briterio.wallet.databinding.CashlessDialogAddBinding

class WalletAddDialogFragment: DialogFragment() {
    private lateinit var binding: CashlessDialogAddBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contextWrapper: Context =  ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)
        // Passes the fragment's own theme value along with the wrapped context.
        return Dialog(contextWrapper, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CashlessDialogAddBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnScanQr.setOnClickListener { onScanQrClicked() }
        binding.btnScanNfc.visibility = View.GONE
        binding.btnScanNfc.setOnClickListener { onScanNfcClicked() }
        binding.btnInputCode.setOnClickListener { onInputCodeClicked() }
    }


    private fun onScanNfcClicked() {
    }

    private fun onScanQrClicked() {
        dismiss()
        val app = CoreApp.from(requireContext())
        val uri = app.uriBuilder.setPath("wallets/scan").build()
        app.open(requireContext(), uri)
    }

    private fun onInputCodeClicked() {
        dismiss()
        // The cast requires the host activity to be an AppCompatActivity; the new dialog is shown
        // with no tag.
        InputCodeDialogFragment().show((activity as AppCompatActivity).supportFragmentManager, null)
    }
}
