/*
 * Draws one wallet row in a bindable list and opens that wallet's screen when the row is tapped.
 * onFinishInflate binds the layout and records the background drawable and four text colors as
 * defaults. bind then resets the row to those defaults before applying the ticket type matched by
 * the wallet's identifier, since a reused view would otherwise keep the image or colors of the
 * wallet it showed before. The tap handler reads model, so it acts on whichever wallet was bound
 * last.
 */
package com.briterio.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.tickettypes.entity.TicketType
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.briterio.wallet.Wallet
import com.briterio.wallet.databinding.CashlessLiWalletBinding
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

class WalletListItemView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs),
    IBindableView<Wallet> {

    private lateinit var binding: CashlessLiWalletBinding
    /**
     * Set by bind and read by the click handler.
     */
    private var model: Wallet? = null
    /**
     * Captured from the inflated layout and restored on each bind before any ticket image is
     * requested.
     */
    private var defaultBg: Drawable? = null
    private lateinit var defaultTitleColors: ColorStateList
    private lateinit var defaultSubtitleColors: ColorStateList
    private lateinit var defaultCurrencyColors: ColorStateList
    private lateinit var defaultBalanceColors: ColorStateList

    private val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = CashlessLiWalletBinding.bind(this)
        defaultBg = binding.imgBg.drawable
        defaultTitleColors = binding.txtTitle.textColors
        defaultSubtitleColors = binding.txtSubtitle.textColors
        defaultCurrencyColors = binding.txtCurrency.textColors
        defaultBalanceColors = binding.txtBalance.textColors

        // A tap opens "wallets/<id>", for example "wallets/42" for id 42, with
        // keep_current_menu_selection=true, then tracks the selection, using empty strings for a
        // missing id or identifier.
        onClick {
            val app = CoreApp.from(context)
            val uri = app.uriBuilder
                .setPath("wallets/" + model?.id)
                .setParam("keep_current_menu_selection","true")
                .build()
            app.open(context, uri)

            Analytics.getAnalytics().trackWalletSelected(model?.id ?: "", model?.identifier ?: "")
        }
    }

    override fun bind(model: Wallet) {
        this.model = model

        binding.txtTitle.text = model.title
        binding.txtSubtitle.text = model.subtitle
        binding.txtBalance.text = model.balance
        binding.txtCurrency.text = model.currency

        //We check if there is a ticket type associated and if the background image should be changed
        val ticketTypesProvider = DataProviders.from(context).get(TicketTypesDataProvider::class.java)
        var ticketType: TicketType? = null
        val identifier = model.identifier
        // A wallet without an identifier skips the lookup and keeps the default look.
        if(identifier != null) {
            ticketType = ticketTypesProvider.getTicketType(identifier)
        }

        //Check if there is a ticket type or if the image is empty
        Picasso.get().cancelRequest(binding.imgBg)
        // Cancelling any pending load before restoring the default stops an image requested for an
        // earlier wallet from landing on this reused row.
        binding.imgBg.setImageDrawable(defaultBg)
        // The comparison with false passes only for a non-null ticket type whose image is
        // non-empty; a null ticket type or a null image leaves the default in place.
        if(ticketType?.image?.isEmpty() == false) {
            // The URL is requested at the screen width in pixels, for example 1080 on a screen
            // 1080 pixels wide; the current drawable, which is the default just restored, stays as
            // the placeholder while the image loads.
            ticketType.image?.getUrl(ScreenUtils.getWidthPx(context))?.let {
                Picasso.get().load(it)
                    .placeholder(binding.imgBg.drawable)
                    .into(binding.imgBg)
            }
        }

        // Colors are reset first so that a row reused from a wallet with ticket colors does not
        // keep them.
        binding.txtTitle.setTextColor(defaultTitleColors)
        binding.txtSubtitle.setTextColor(defaultSubtitleColors)
        binding.txtCurrency.setTextColor(defaultCurrencyColors)
        binding.txtBalance.setTextColor(defaultBalanceColors)

        //Set the text colors as defined in the ticket type
        ticketType?.titleColor?.let { titleColor ->
            binding.txtTitle.setTextColor(ColorStateList.valueOf(titleColor))
            // The title color also drives the subtitle.
            binding.txtSubtitle.setTextColor(ColorStateList.valueOf(titleColor))
        }

        ticketType?.valueColor?.let { valueColor ->
            binding.txtCurrency.setTextColor(ColorStateList.valueOf(valueColor))
            // The value color covers both the currency and the balance text.
            binding.txtBalance.setTextColor(ColorStateList.valueOf(valueColor))
        }
    }
}
