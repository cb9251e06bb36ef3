/*
 * Shows one wallet transaction as a list row. onFinishInflate binds the child views once. bind
 * then fills the title, subtitle, amount, time and icon from the model. bind must run only after
 * inflation has finished, because the binding is lateinit.
 */
package com.briterio.wallet.view.detail

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.wallet.R
import com.briterio.wallet.WalletTransaction
import com.briterio.wallet.databinding.CashlessWalletLiTransactionBinding
import java.util.Locale

class WalletTransactionView @JvmOverloads constructor(
    context: Context, atts: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, atts, defStyleAttr), IBindableView<WalletTransaction> {
    private lateinit var binding: CashlessWalletLiTransactionBinding
    /**
     * Formats only hour and minute in 24-hour form, for example 14:05.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = CashlessWalletLiTransactionBinding.bind(this)
    }

    override fun bind(model: WalletTransaction) {
        binding.txtTitle.text = model.title
        binding.txtSubtitle.text = model.subtitle
        // A missing price or currency becomes an empty string, and trim removes the leftover
        // space. So price 12.50 with a null currency shows "12.50", and both null give empty text.
        binding.txtBalance.text = StringBuilder().append(model.totalPrice ?: "").append(' ').append(model.currency ?: "").toString().trim()
        binding.txtDate.text = try {
            // A null time throws from !!, and a string that fails to parse also throws. Both are
            // logged and leave the date empty instead of crashing the bind.
            dateFormat.format(ISO8601Date.ISO8601.toCalendar(model.time!!).time)
        } catch (e: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(e)
            ""
        }

        // Types other than these four, including null, clear the icon with resource id 0, so no
        // icon from an earlier bind stays visible.
        when (model.type) {
            "add" -> binding.imgIcon.setImageResource(R.drawable.img_cashless_arrow_up)
            "subtract" -> binding.imgIcon.setImageResource(R.drawable.img_cashless_arrow_down)
            "refund" -> binding.imgIcon.setImageResource(R.drawable.img_cashless_refund)
            "processing" -> binding.imgIcon.setImageResource(R.drawable.img_cashless_process)
            else -> binding.imgIcon.setImageResource(0)
        }
    }
}
