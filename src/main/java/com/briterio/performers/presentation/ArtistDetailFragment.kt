/*
 * Shows the detail screen for one artist found by the "artistId" argument: tags, favorite button,
 * related artists, widgets from other modules, a date-sorted list of performances, biography and
 * social link icons. onViewCreated does all the binding in one pass and stops early if no artist
 * is found. When the artist shows an image header, the fragment listens to the scroll container
 * and fades the toolbar background and title in once the header has scrolled under the toolbar.
 * onScrollChanged uses the toolbar drawable that onViewCreated stores near its end. Scroll events
 * arrive only after that point. Both onResume and onViewCreated can report views to analytics.
 */
package com.briterio.performers.presentation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.widget.NoveScrollView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.getNavBottomCompat
import com.briterio.base.view.CoreFragment
import com.briterio.performers.R
import com.briterio.performers.databinding.PerformersFragmentArtistBinding
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.SocialLinkElement
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.view.ArtistViewArtistData
import com.briterio.performers.view.DetailPerformanceListItemView
import com.briterio.performers.view.FavoriteArtistButton
import com.google.android.flexbox.FlexboxLayout

class ArtistDetailFragment : CoreFragment(R.layout.performers_fragment_artist), NoveScrollView.OnScrollChangedListener {

  private lateinit var binding: PerformersFragmentArtistBinding
  /**
   * Mutated toolbar background whose alpha goes between 0 and 255 as the header scrolls.
   */
  private var mActionBarBackgroundDrawable: Drawable? = null
  private var mArtist: Artist? = null
  /**
   * Zero means the header has not been measured yet. The first scroll event computes the value.
   */
  private var mToolbarAlphaTreshold: Int = 0
  /**
   * Current toolbar state, so the fade animations run only when the scroll position crosses the
   * threshold.
   */
  private var mToolbarTransparent = true

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = PerformersFragmentArtistBinding.bind(view)

    // The container takes the navigation bar height as bottom padding and the toolbar takes the
    // status bar height as top padding. The insets are returned unconsumed.
    ViewCompat.setOnApplyWindowInsetsListener(binding.container) { v, insets ->
      binding.container.setPadding(binding.container.paddingLeft, binding.container.paddingTop, binding.container.paddingRight, insets.getNavBottomCompat())
      binding.toolbar.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
      insets
    }

    // A missing id becomes an empty string, which skips the lookup and leaves mArtist null.
    val artistId = this.arguments?.getString("artistId") ?: ""
    val autoplay = this.arguments?.getBoolean("autoplay", false) ?: false
    if (!TextUtils.isEmpty(artistId)) {
      mArtist = DataProviders.from(this).get(ArtistDataProvider::class.java).find(artistId)
    }
    // Get performance via Bundle.
    // - Performance is only required for tracking, if available.
    val tracking = arguments?.getString("tracking")
    val performanceId = arguments?.getString("tracking.id")
    // Only the insets listener is set up when no artist is found; the rest of the screen stays
    // unbound.
    val artist = mArtist ?: return

    // Tags
    binding.tagsFlowLayout.bind(artist.linkedTags, false)

    // Setup artist-specific content...
    binding.viewArtist.btnFavoriteArtist.bind(artist, false)
    binding.viewArtist.btnFavoriteArtist.type = FavoriteArtistButton.Type.TopBar

    // Related artists
    binding.relatedArtistsRecyclerView.bind(artist.relatedArtistIds)
    // Read right after bind, so the header follows whatever visibility bind left on the list.
    binding.headerRelated.visibility = if (binding.relatedArtistsRecyclerView.visibility == View.VISIBLE) View.VISIBLE else View.GONE

    // Setup "tracking" of this artist screen
    val performanceStorage = DatabaseStorage.get(requireContext()).getRepository(Performance::class.java) as PerformanceRepository
    val performance = performanceId?.let { performanceStorage.select(performanceId) }
    // With "tracking" set, a missing or nameless performance records an artist view, and a named
    // one records a performance selection. For example, no "tracking.id" gives a null performance
    // and an artist view.
    if (tracking != null && performance?.name == null) {
      // Track Artist detail view.
      Analytics.getAnalytics().trackArtistDetailView(artist.name!!, artist.id.toString())
    } else if (tracking != null && performance != null) {
      // Track selection of this artist's performance.
      Analytics.getAnalytics().trackPerformanceSelected(performance.name!!, performance.id.toString())
    }

    // The player widget is only requested when its module exists, and it is only bound if the
    // returned view is an IBindableView.
    if (CoreApp.from(requireContext()).hasModule("com.briterio.musicplayer")) {
      val musicPlayerView = CoreApp.from(requireContext()).getWidget(requireContext(), "com.briterio.musicplayer", "artistwidget", binding.artistPlayContainer, null)
      if (musicPlayerView is IBindableView<*>) {
        @Suppress("UNCHECKED_CAST") (musicPlayerView as IBindableView<Artist>).bind(artist)
      }
    }

    //Favorites-widgets
    val favoriteWidgetBundle = Bundle()
    favoriteWidgetBundle.putString("artistId", artistId)
    // The recommendation widget receives the artist id through its own bundle.
    CoreApp.from(requireContext()).getWidget(requireContext(), "com.briterio.facebookconnect", "artistrecommendationwidget", binding.favoritesWidget, favoriteWidgetBundle)

    // Either an image header with the title on it, or a plain toolbar title
    if (artist.shouldShowImageOnDetail) {

      binding.viewArtist.artistview.bind(ArtistViewArtistData(artist))
      // Trimming removes leading and trailing characters at or below the space character,
      // including control characters.
      binding.viewArtist.artistview.txtTitle.text = mArtist!!.name?.trim { it <= ' ' } ?: ""
      binding.viewArtist.artistview.isVisible = true
      binding.txtToolbarTitle.alpha = 0f
      binding.performanceItemsContainer.setPadding(0, 0, 0, 0)
      // Only image-header mode drives the toolbar fade from scrolling.
      binding.container.setOnScrollChangedListener(this)

    } else {

      binding.txtToolbarTitle.text = artist.name?.trim { it <= ' ' }
      binding.txtToolbarTitle.alpha = 1f
      binding.viewArtist.artistview.isVisible = false
      binding.container.setOnScrollChangedListener(null)
      // After layout, the timings header gets top padding equal to the toolbar height, so it
      // starts below the overlaid toolbar.
      binding.txtToolbarTitle.afterLayout {
        binding.headerTimings.setPadding(binding.headerTimings.paddingLeft, binding.toolbar.height, binding.headerTimings.paddingRight, binding.headerTimings.paddingBottom)
      }

    }

    // Performance per day, per stage views...
    binding.performanceItemsContainer.removeAllViews()
    val performances: List<Performance>? = artist.performances
    if (performances != null) {
      val performanceOnDate = ArrayList<Performance>()
      for (performanceItem in performances) {
        // Performances without a date_id are left out of the list.
        if (!TextUtils.isEmpty(performanceItem.date_id)) {
          performanceOnDate.add(performanceItem)
        }
      }

      // The millisecond difference is divided by 1000 and truncated to Int. For example, starts
      // 2500 ms apart give 2, while starts less than 1000 ms apart compare equal and keep their
      // input order.
      performanceOnDate.sortWith(Comparator { o1, o2 -> ((o1.startMillis - o2.startMillis) / 1000).toInt() })
      val inflater = LayoutInflater.from(requireContext())
      for (performance in performanceOnDate) {
        val view = inflater.inflate(R.layout.performers_view_li_performance, binding.performanceItemsContainer, false) as DetailPerformanceListItemView
        view.bind(performance)
        binding.performanceItemsContainer.addView(view)
      }
    }
    // The timings header appears only if at least one performance row was added.
    binding.headerTimings.visibility = if (binding.performanceItemsContainer.childCount > 0) View.VISIBLE else View.GONE

    // Biography
    binding.txtToolbarTitle.text = artist.name
    val biography = artist.biography
    // A null biography is bound as empty text.
    binding.webViewBiography.bind(biography ?: "")
    binding.headerBiography.visibility = if (binding.webViewBiography.visibility == View.VISIBLE)  View.VISIBLE else View.GONE

    // Toolbar background starts transparent
    mActionBarBackgroundDrawable = binding.toolbar.background.mutate()
    mActionBarBackgroundDrawable!!.alpha = 0

    // Social
    if (artist.links?.asList()?.isNotEmpty() == true) {
      binding.socialContainer.visibility = View.VISIBLE
      binding.headerSocials.visibility = View.VISIBLE

      // Spotify links need the Spotify module.
      val spotifyModuleActive = CoreApp.from(requireContext()).hasModule("com.briterio.spotify")
      // Spotify links are skipped when the Spotify module is absent, and Deezer links are always
      // skipped.
      for (link in mArtist!!.links!!.asList()) {

        // do not show spotify link if module is not active
        if (!spotifyModuleActive && link.type == SocialLinkElement.Type.SPOTIFY_ARTIST)
          continue

        // Deezer links are never shown.
        if (link.type == SocialLinkElement.Type.DEEZER_ARTIST)
          continue

        // The link type's style, applied through a themed context, sets the look of each icon.
        val iv = AppCompatImageView(ContextThemeWrapper(requireContext(), link.type.style_2))
        iv.layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A tap records analytics only when the artist has a name, then launches the link.
        iv.setOnClickListener {
          // Track interaction through social link.
          if (mArtist!!.name != null) {
            Analytics.getAnalytics().trackArtistClickSocialLink(mArtist!!.name!!, mArtist!!.getId(), link.getAnalyticsLink())
          }

          link.launch(requireActivity(), link.value)
        }
        binding.socialContainer.addView(iv)
      }

    } else {
      binding.socialContainer.visibility = View.GONE
      binding.headerSocials.visibility = View.GONE

    }
  }

  override fun onResume() {
    super.onResume()

    // Track any detail view of this artist that has a name.
    mArtist?.apply {
      // Runs on every resume, so each return to the screen records another artist view.
      name?.let { Analytics.getAnalytics().trackArtistDetailView(it, id.toString()) }
    }
  }

  override fun onScrollChanged(who: ScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {
    // The threshold is the header height minus the toolbar height, for example 600 − 150 = 450. If
    // that result is 0, it is computed again on the next event.
    if (mToolbarAlphaTreshold == 0) {
      mToolbarAlphaTreshold = binding.viewArtist.artistview.height - binding.toolbar.height
    }
    // The state changes only on a crossing. With a threshold of 450, scrolling from 449 to 450
    // turns the toolbar opaque, and going back below 450 makes it transparent again.
    if (t < mToolbarAlphaTreshold && !mToolbarTransparent || t >= mToolbarAlphaTreshold && mToolbarTransparent) {
      mToolbarTransparent = t < mToolbarAlphaTreshold
      if (mToolbarTransparent) {
        // The header keeps its transition name only while the toolbar is transparent.
        ViewCompat.setTransitionName(binding.viewArtist.artistview, "artistview")
        binding.txtToolbarTitle.animate().alpha(0f).setDuration(250)
        ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 0)).setDuration(250).start()

      } else {
        ViewCompat.setTransitionName(binding.viewArtist.artistview, null)
        binding.txtToolbarTitle.animate().alpha(1f).setDuration(250)
        ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 255)).setDuration(250).start()
      }
    }
  }
}
