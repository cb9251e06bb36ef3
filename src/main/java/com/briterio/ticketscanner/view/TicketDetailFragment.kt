/*
 * Shows one stored ticket's detail screen, looked up by the ticketId extra, and ends the hosting
 * activity if no ticket is found. onViewCreated builds the screen: barcode area visibility, hint
 * styling, one info row per custom data item, an optional banner image and an editable
 * description. The barcode is drawn only after the image view has been laid out, because its size
 * comes from the view's width. Description edits are written back to the ticket and stored through
 * the same data provider, either when the keyboard's Done action fires or in onPause if the text
 * changed.
 */
package com.briterio.ticketscanner.view

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.navigation.kotlin.FragmentExtras
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.utils.hideKeyboard

import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.ticket.Ticket
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.model.asBarcodeFormat
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.tickettypes.entity.TicketType
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.squareup.picasso.Picasso

class TicketDetailFragment : CoreFragment() {

    var ticketId: String? by FragmentExtras()
    private val ticketDataProvider: TicketDataProvider by lazy { DataProviders.from(this).get(TicketDataProvider::class.java) }
    /**
     * Lazy lookup, so ticketId must be set before the first access; a null ticketId throws here
     * rather than yielding null.
     */
    private val ticket: Ticket? by lazy { ticketDataProvider.getTicket(ticketId!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ticketscanner_fragment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing ticket closes the whole activity and skips the rest of the setup.
        val t = ticket ?: run { requireActivity().finish(); return }

        if (t.hideBarcode) {
            // Screens without a barcode are held in portrait and lose both the separator and the
            // barcode container.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            requireView().findViewById<LinearLayout>(R.id.dashedSeparatorView)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.barcodeContainer)?.visibility = View.GONE
        } else {
            // Visibility is set in both branches so the layout's default never decides it.
            requireView().findViewById<LinearLayout>(R.id.dashedSeparatorView)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.barcodeContainer)?.visibility = View.VISIBLE
        }

        val subtitleColor = StyleUtil.getColorFromStyle(view.context, R.style.ticket_detail_subtitle, android.R.attr.textColor, Color.BLACK)
        // Lower the alpha of the subtitle color for the hint
        val hintColor = if (subtitleColor > 0xFFFFFF) subtitleColor - 0x60000000 else subtitleColor + 0xA0000000
        requireView().findViewById<EditText>(R.id.editDescription)?.setHintTextColor(hintColor.toInt())

        // Re-reads the hint from the layout and wraps it in italic markup.
        requireView().findViewById<EditText>(R.id.editDescription)?.hint = Html.fromHtml("<i>${requireView().findViewById<EditText>(R.id.editDescription)?.hint}</i>")

        val inflater = LayoutInflater.from(view.context)

        // Add a row for every custom data item
        t.customDataDetail?.items?.forEach {
            addItem(inflater, it.title, it.value, it.link)
        }

        // The banner is optional in the layout, so the ticket type lookup happens only when the
        // view exists.
        if (requireView().findViewById<ImageView>(R.id.imgBanner) != null) {
            // Check if we have a ticket type with banner image
            val ticketTypeDataProvider = DataProviders.from(view.context).get(TicketTypesDataProvider::class.java)

            val ticketType: TicketType? = t.identifier?.let {
                ticketTypeDataProvider.getTicketType(it)
            }

            // Cancels any pending load into this view first, so a finished earlier request cannot
            // overwrite the new banner.
            Picasso.get().cancelRequest(requireView().findViewById<ImageView>(R.id.imgBanner))

            if (ticketType != null && !ticketType.detailImage.isNullOrEmpty()) {
                ticketType.detailImage?.let {
                    // Picks the image URL that fits the screen width in pixels; a null URL loads
                    // nothing.
                    val url = it.getUrl(ScreenUtils.getWidthPx(view.context))
                    url?.let {
                        val request = Picasso.get()
                            .load(it)
                        // Whatever the view already shows becomes the placeholder, so it keeps
                        // that image until the new one arrives.
                        requireView().findViewById<ImageView>(R.id.imgBanner)?.drawable?.let { drawable ->
                            request.placeholder(drawable)
                        }
                        request.into(requireView().findViewById<ImageView>(R.id.imgBanner))
                    }
                }
            }
        }

        // Width is zero before layout, so encoding waits until the view has been measured.
        requireView().findViewById<ImageView>(R.id.imgBarcode).afterLayout { generateBarcode(t) }

        if (t.showCustomDescription == true) {
            requireView().findViewById<EditText>(R.id.editDescription)?.setText(t.customDescription)

            // Only IME_ACTION_DONE counts as handled; every other action id returns false and lets
            // the system act.
            requireView().findViewById<EditText>(R.id.editDescription)?.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_UNSPECIFIED -> false
                    EditorInfo.IME_ACTION_NONE -> false
                    EditorInfo.IME_ACTION_GO -> false
                    EditorInfo.IME_ACTION_SEARCH -> false
                    EditorInfo.IME_ACTION_SEND -> false
                    EditorInfo.IME_ACTION_NEXT -> false
                    EditorInfo.IME_ACTION_DONE -> true
                    EditorInfo.IME_ACTION_PREVIOUS -> false
                    EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING -> false
                    EditorInfo.IME_FLAG_NO_FULLSCREEN -> false
                    EditorInfo.IME_FLAG_NAVIGATE_NEXT -> false
                    EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS -> false
                    else -> false
                }.also { handled ->
                    if (handled) {
                        // After Done, the keyboard and cursor are hidden and focus moves to the
                        // barcode image, so the field looks finished.
                        requireView().findViewById<EditText>(R.id.editDescription)?.also { hideKeyboard(it) }
                        requireView().findViewById<EditText>(R.id.editDescription)?.isCursorVisible = false
                        requireView().findViewById<ImageView>(R.id.imgBarcode)?.requestFocus()

                        // Saves the text at once; onPause then sees no difference and does not
                        // store it again.
                        t.customDescription = requireView().findViewById<EditText>(R.id.editDescription)?.text.toString()

                        ticketDataProvider.store(t)
                    }
                }
            }
        } else {
            requireView().findViewById<EditText>(R.id.editDescription)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtDescriptionTitle)?.visibility = View.GONE
        }
    }

    private fun generateBarcode(t: Ticket) {
        // QR codes hide the text with INVISIBLE, which keeps its space in the layout; other types
        // print the raw code under the bars.
        if (t.type == com.briterio.ticket.TicketType.QR_CODE) {
            requireView().findViewById<TextView>(R.id.txtBarcode).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtBarcode).text = t.code
            requireView().findViewById<TextView>(R.id.txtBarcode).visibility = View.VISIBLE
        }

        val multiFormatWriter = MultiFormatWriter()
        try {
            val code = t.code
            // Bitmap is the view's width wide and a third of it tall, e.g. 900 by 300 px; a null
            // type or any encoding failure is caught, leaving no barcode image.
            val bitMatrix = multiFormatWriter.encode(code, t.type!!.asBarcodeFormat(), requireView().findViewById<ImageView>(R.id.imgBarcode).width, requireView().findViewById<ImageView>(R.id.imgBarcode).width / 3)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            requireView().findViewById<ImageView>(R.id.imgBarcode).setImageBitmap(bitmap)
        } catch (e: Exception) {
        }
    }

    @Suppress("SameParameterValue")
    private fun addItem(inflater: LayoutInflater, title: String?, subTitle: String?, link: ItemLink? = null) {
        // The container is passed only for layout params; the row is attached by hand at the end.
        val row = inflater.inflate(R.layout.ticketscanner_detail_li_info, requireView().findViewById<ViewGroup>(R.id.infoContainer), false)

        // A link routes the value to the link-styled text view, otherwise to the plain subtitle;
        // only the chosen one is made visible.
        val txtLink = if (link != null) {
            row.findViewById<TextView>(R.id.txtInfoLink)
        } else {
            row.findViewById<TextView>(R.id.txtInfoSubtitle)
        }

        row.findViewById<TextView>(R.id.txtInfoTitle).text = title
        txtLink.text = subTitle
        txtLink.visibility = View.VISIBLE

        // Every row takes clicks, but rows without a link do nothing.
        row.onClick {
            link?.executeAction(it.context)
        }
        requireView().findViewById<LinearLayout>(R.id.infoContainer)?.addView(row)
    }

    override fun onPause() {
        super.onPause()

        // A hidden description field means editing is off, so nothing is saved.
        if (requireView().findViewById<EditText>(R.id.editDescription)?.visibility == View.VISIBLE) {
            val current = requireView().findViewById<EditText>(R.id.editDescription)?.text?.toString()

            // A null stored description counts as empty, so an untouched empty field does not
            // trigger a store.
            if (current != ticket?.customDescription.orEmpty()) {
                ticket?.customDescription = requireView().findViewById<EditText>(R.id.editDescription)?.text?.toString()
                ticket?.let { ticketDataProvider.store(it) }
            }
        }
    }
}
