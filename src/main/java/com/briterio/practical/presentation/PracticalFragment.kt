/*
 * Shows one Practical page chosen by the "id" argument, laid out according to its type.
 * onViewCreated loads the page and any child collection from PracticalDataProvider, sets the
 * toolbar title, and reveals the matching views. Collection pages fill the list view, link pages
 * run their action and go back, news pages fill the rich detail views, and article pages bind only
 * the body. The page is kept in mData, which bindRichNewsDetailBody and onResume read later.
 * onDestroyView closes the collection that the list view holds.
 */
package com.briterio.practical.presentation

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.setMargin
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.ImageViewActivity
import com.briterio.practical.R
import com.briterio.practical.databinding.PracticalFragmentBinding
import com.briterio.practical.model.entity.Practical
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.tags.entity.asTagList
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState
import java.util.Locale

class PracticalFragment : CoreFragment(R.layout.practical_fragment) {

    private lateinit var binding: PracticalFragmentBinding
    /**
     * Null when there is no id or the provider finds no page, and the code then treats it like a
     * collection page.
     */
    private var mData: Practical? = null

    /**
     * Formats as day, full month name and four-digit year in the device locale.
     */
    private val dateFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = PracticalFragmentBinding.bind(view)
        searchContext = "practical"

        // Arguments
        val id = arguments?.getInt("id", -1)
            ?.takeIf { it != -1 }

        // An "id" of -1 or a missing one becomes null, so find is called with the string "null".
        val provider = DataProviders.from(this).get(PracticalDataProvider::class.java)!! as PracticalDataProvider
        val parent = provider.find(id.toString())
        mData = parent
        // A page with a set type other than Collection gets no list. Otherwise an id loads that
        // page's children, even when the page itself was not found, and no id loads the default
        // list.
        val collection = if (parent?.type != null && parent.type != Practical.PageType.Collection)
            null
        else if (id != null)
            provider.getChildren(id)
        else
            provider.getDefault()

        mData = provider.find(id.toString())

        when {
            // The page title is used first, then the "nav_title" argument.
            mData != null -> binding.txtToolbarTitle.text = mData!!.title
            else -> binding.txtToolbarTitle.text = arguments?.getString("nav_title")
        }

        when (mData?.type) {
            // A null type also covers a missing page, so the list view is shown.
            null, Practical.PageType.Collection -> {
                binding.listview.visibility = View.VISIBLE
                if (collection != null)
                    binding.listview.setCollection(collection, mData?.title)
            }

            Practical.PageType.Link -> {
                // On success the fragment pops itself and returns before the inset listener is
                // installed. If the action throws, execution continues with no content view made
                // visible.
                try {
                    mData?.link?.executeAction(view.context)
                    activity?.onBackPressedDispatcher?.onBackPressed()
                    return
                } catch (e: Exception) {
                }
            }

            Practical.PageType.News -> {
                setShowBackButton(true)
                binding.newsGroup.visibility = View.VISIBLE
                binding.detailView.visibility = View.VISIBLE

                // mData is non-null here because its type matched News.
                bindRichNewsDetailBody(view.context, mData!!)
            }

            Practical.PageType.Article -> {
                setShowBackButton(true)
                binding.detailView.visibility = View.VISIBLE

                mData?.body?.let { binding.detailBody.bind(it) }
            }

            else -> {
            }
        }

        // Remove fitSystemWindow from toolbar
        binding.toolbar.fitsSystemWindows = false

        // Bottom insets are added to the padding or margin each view had before any inset pass.
        val listInitialBottom = binding.listview.paddingBottom
        // Falls back to 0 when the layout params carry no margins.
        val detailInitialBottom = (binding.detailView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val tutorialInitialBottom = binding.tutorialView.paddingBottom
        // Each pass adds the current inset to the base value saved above, so repeated passes do
        // not stack. For example, a base padding of 16 plus an inset of 48 gives 64 every time.
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {

                // The toolbar takes the top inset itself because fitsSystemWindows was turned off
                // above.
                binding.toolbar.updatePadding(top = insets.systemWindowInsetTop)
                binding.listview.updatePadding(bottom = insets.systemWindowInsetBottom + listInitialBottom)
                binding.detailView.setMargin(bottom = insets.systemWindowInsetBottom + detailInitialBottom)
                binding.tutorialView.updatePadding(bottom = insets.systemWindowInsetBottom + tutorialInitialBottom)
            }

        })
    }

    /**
     * The text fields read mData rather than newsPage, and onViewCreated sets both to the same
     * page before calling this.
     */
    private fun bindRichNewsDetailBody(context: Context, newsPage: Practical) {
        binding.apply {
            // More info button
            newsPage.link?.let { link ->
                btnMoreInfo.setOnClickListener { link.executeAction(context, null) }
            } ?: run {
                // Without a link the more-info group is hidden.
                moreInfoGroup.visibility = View.GONE
            }

            // Cover Image
            if (newsPage.image.isNullOrEmpty()) {
                detailImg.visibility = View.GONE
            } else {
                val imageBinding = this
                // The image is requested at screen width and hidden if loading fails.
                Picasso.get().load(
                    newsPage.image!!.getUrl(
                        context,
                        ScreenUtils.getWidthPx(context)
                    )
                )
                    .into(detailImg, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                            imageBinding.detailImg.visibility = View.GONE
                        }
                    })
            }

            // This opens ImageViewActivity with the screen-width URL, using a shared-element
            // transition named "imageview".
            detailImg.setOnClickListener { view ->

                val intent = Intent(activity, ImageViewActivity::class.java)
                intent.putExtra(
                    "URL",
                    newsPage.image!!.getUrl(view.context, ScreenUtils.getWidthPx(view.context))
                )
                val pair =
                    Pair(detailImg as View, "imageview")
                val options =
                    ActivityOptions.makeSceneTransitionAnimation(activity, pair).toBundle()

                ActivityCompat.startActivity(requireActivity(), intent, options)
            }

            // Title / Subtitle
            if (detailImg.visibility == View.VISIBLE) {
                // Title is alreay display on the floating part
                titleGroup.visibility = View.GONE
            }

            // The header title duplicates the main title for the floating header.
            txtHeaderTitle.text = mData?.title

            txtTitle.text = mData?.title

            // date stays null when the date is missing or does not parse, because an absent date
            // is parsed as an empty string.
            var date: String? = null
            try {
                val strDate = mData?.date ?: ""
                date = dateFormat.format(ISO8601Date.ISO8601.toCalendar(strDate).time)
            } catch (e: Exception) {
            }

            // With no author the subtitle is just the date. Otherwise it reads date, " - ", the
            // by-author string, then the author.
            if (mData?.author.isNullOrEmpty())
                txtSubtitle.text = date
            else
                txtSubtitle.text =
                    date + " - " + getString(R.string.news_card_detail_by_author) + " " + mData?.author

            txtHeaderSubtitle.text = txtSubtitle.text

            // This overrides the title set in onViewCreated, using "nav_title" if present and
            // otherwise the generic news title.
            arguments?.getString("nav_title")?.let {
                binding.txtToolbarTitle.text = it
            } ?: run {
                binding.txtToolbarTitle.setText(R.string.general_menu_news_title)
            }

            // Body
            detailBody.bind(mData?.body ?: "")

            // Tags
            tagsFlowLayout.bind(mData?.tagLinks.asTagList(), false)
        }
    }

    /**
     * Analytics runs on every resume. Collections report empty id and title, and other found pages
     * report their id and title.
     */
    override fun onResume() {
        super.onResume()

        val data = mData

        when {
            data?.type == Practical.PageType.Collection -> Analytics.getAnalytics().trackPracticalView("", "")

            data != null -> Analytics.getAnalytics().trackPracticalView(data.getId(), data.title!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Closes the cursor-like collection given to the list view so it is not kept past the
        // view.
        binding.listview.collection?.close()
    }

}
