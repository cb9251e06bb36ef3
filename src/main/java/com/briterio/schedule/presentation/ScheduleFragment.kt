/*
 * Shows the schedule for one day picked in a day selector: stages, and optionally stage hosts and
 * bookmarked performance ids, come from DataProviders and are handed to the schedule layout. A
 * selection in the day selector reaches open() through onItemSelected and reloadDate(false). A
 * stage reorder reaches it through onOrderedStageListChanged and reloadDate(true), and the
 * bookmarks toggle calls open() directly. The fields mPreviousDate, mBookmarksOnly and the scroll
 * offsets saved in onDestroyView are shared across these paths. The reorder panel counts as open
 * while the overlay is visible, and a back-press callback is enabled only during that time.
 */
package com.briterio.schedule.presentation

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.setMargin
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.getNavBottomCompat
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.EditionDateEntry
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.schedule.R
import com.briterio.schedule.databinding.ScheduleFragmentScheduleBinding
import com.briterio.schedule.reordering.StagesListAdapter
import com.briterio.schedule.view.ScheduleLayout
import com.briterio.schedule.view.scheduleview.IScheduleLayoutManager
import com.briterio.stagehosts.entity.StageHost
import com.briterio.stagehosts.provider.StageHostDataProvider
import dev.chrisbanes.insetter.Insetter
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the listener for day selection, schedule scrolling and stage reordering, so these three
 * event sources all feed into reloadDate, open and the toolbar animations.
 */
class ScheduleFragment : CoreFragment(R.layout.schedule_fragment_schedule),
    AdapterView.OnItemSelectedListener, ScheduleLayout.ScheduleScrollListener, StagesListAdapter.OnStageReorderedListener {

    companion object {
        /**
         * Argument holding the id of the day to preselect; reading it with a default of -1 means
         * "no day requested".
         */
        val KEY_DAY_ID = "args.day_id"
        /**
         * Argument that, when true, keeps the toolbar fixed during scrolling and lets open() load
         * stage hosts.
         */
        val KEY_IS_HORIZONTAL = "args.is_horizontal"

        /**
         * Names handed to tutorialView.showTutorialIfNecessary, one for the schedule pages and one
         * for the reorder pages.
         */
        private val TUTORIAL_SCHEDULE = "TUTORIAL_SCHEDULE"
        private val TUTORIAL_REORDER = "TUTORIAL_REORDER"
    }

    // ------------------------------------------------------
    // Properties
    // ------------------------------------------------------

    private var mBookmarksOnly = false
    /**
     * Assigned in onViewCreated; every callback and onDestroyView read it, so none of them may run
     * before the view is created.
     */
    private lateinit var binding: ScheduleFragmentScheduleBinding

    /**
     * Derived from the overlay, so showReorderDialog and hideReorderDialog are the only places
     * that change this state.
     */
    private val isReorderDialogOpened get() = binding.overlay.visibility == View.VISIBLE
    /**
     * Last date passed through reloadDate; open() compares against it to decide whether to restore
     * the saved scroll.
     */
    private var mPreviousDate: EditionDate? = null
    /**
     * Filled in onDestroyView and null before that; open() treats null as 0.
     */
    private var savedScrollX: Int? = null
    private var savedScrollY: Int? = null
    /**
     * Starts disabled, so back presses go to other handlers until showReorderDialog enables it.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            hideReorderDialog()
        }
    }

    /**
     * Four title/body pairs, shown in this order by the schedule tutorial.
     */
    private fun getSchedulePages(): Array<Pair<CharSequence, CharSequence>> {
        val list = mutableListOf<Pair<CharSequence, CharSequence>>()
        list.add(Pair.create(getString(R.string.schedule_tutorial_title_1), getString(R.string.schedule_tutorial_body_1)))
        list.add(Pair.create(getString(R.string.schedule_tutorial_title_2), getString(R.string.schedule_tutorial_body_2)))
        list.add(Pair.create(getString(R.string.schedule_tutorial_title_3), getString(R.string.schedule_tutorial_body_3)))
        list.add(Pair.create(getString(R.string.schedule_tutorial_title_4), getString(R.string.schedule_tutorial_body_4)))
        return list.toTypedArray()
    }

    /**
     * A single title/body pair for the reorder tutorial.
     */
    fun getReorderPages(): Array<Pair<CharSequence, CharSequence>> {
        val list = mutableListOf<Pair<CharSequence, CharSequence>>()
        list.add(Pair.create(getString(R.string.schedule_reorder_tutorial_title), getString(R.string.schedule_reorder_tutorial_body)))
        return list.toTypedArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("artist")
        binding = ScheduleFragmentScheduleBinding.bind(view)

        // The "nav_title" argument overrides the default title when present.
        binding.txtToolbarTitle.text = arguments?.getString("nav_title") ?: getString(R.string.schedule_title)
        activity?.menuInflater?.inflate(R.menu.schedule_menu, binding.toolbar.menu)
        binding.toolbar.setOnMenuItemClickListener(this)

        // The tutorial view is visible afterwards only when it was actually shown, so the view is
        // tracked only in that case.
        binding.tutorialView.showTutorialIfNecessary(TUTORIAL_SCHEDULE, *getSchedulePages())
        if (binding.tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.SCHEDULE)
        }

        binding.listStages.setOnStageReorderedListener(this)
        binding.overlay.setOnClickListener { hideReorderDialog() }

        // The toolbar height is only known after layout, so this waits for the first layout pass,
        // applies the offset once and unregisters itself.
        binding.toolbar.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (this@ScheduleFragment.view == null) {
                    // Event is posted after the fragment is destroyed
                    return
                }

                binding.toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                binding.scheduleLayout.root.setStageListOffset(binding.toolbar.measuredHeight)
            }
        })

        binding.dayselector.onItemSelectedListener = this
        // While the reorder panel is open, releasing a touch on the day selector closes the panel
        // and consumes the event, so the selector does not react to that tap.
        binding.dayselector.setOnTouchListener { _, event ->
            return@setOnTouchListener if (event.action == MotionEvent.ACTION_UP && isReorderDialogOpened) {
                hideReorderDialog()
                true
            } else false
        }

        // Select correct day
        val dayToSelect: Int? = arguments?.getInt(KEY_DAY_ID, -1)
        // getInt returns -1 when the key is missing, and the value is null only when there are no
        // arguments. A null id never matches below, so only a real id changes the selection. For
        // example, with entry ids 5, 7 and 9 and an argument of 7, position becomes 1.
        if (dayToSelect == null || dayToSelect != -1) {
            var position = -1
            for ((i, entry) in binding.dayselector.entries.withIndex()) {
                val currentId = entry.date.id
                if (dayToSelect != null && currentId == dayToSelect) {
                    position = i
                    break
                }
            }

            if (position >= 0) {
                binding.dayselector.setSelection(position)
            }
        }

        // Insets push the toolbar below the status bar, give the schedule the nav-bar height plus
        // 16dp of bottom padding, and lift the tutorial above the nav bar.
        Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
            binding.toolbar.updatePadding(
                top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
            )

            binding.scheduleLayout.schedule.updatePadding(
                bottom = insets.getNavBottomCompat() + ScreenUtils.dp2px(view.context, 16f).toInt()
            )

            binding.tutorialView.setMargin(
                bottom = insets.getNavBottomCompat(),
            )
        }
    }

    override fun onOrderedStageListChanged(stages: MutableList<Stage>) {
        // The selected date has not changed here, so the reload is forced; otherwise reloadDate
        // would skip it.
        reloadDate(true)
    }

    override fun onResume() {
        super.onResume()

        // The scroll listener is only registered between onResume and onPause.
        binding.scheduleLayout.root.setScheduleScrollListener(this)
        binding.scheduleLayout.root.onResume()
        // Without a context, the method returns before tracking. Otherwise the orientation is
        // tracked on every resume.
        val orientation = context?.run {
            if (ScreenUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
                BriterioAnalytics.ScheduleOrientationChangedOrientation.PORTRAIT
            } else {
                BriterioAnalytics.ScheduleOrientationChangedOrientation.LANDSCAPE
            }
        } ?: return

        Analytics.getAnalytics().trackScheduleOrientationChanged(orientation)
    }

    override fun onPause() {
        binding.scheduleLayout.root.setScheduleScrollListener(null)
        // Pausing mid-scroll would leave the toolbar and bottom view hidden, so they are animated
        // back first.
        onStopScroll()

        super.onPause()
    }

    private fun open(date: EditionDate?) {
        // Covers a bookmarks toggle before any day has been opened, when mPreviousDate is still
        // null.
        if (date == null) {
            return
        }
        val isHorizontal = arguments?.getBoolean(KEY_IS_HORIZONTAL, false) ?: false
        val search = arguments?.getString("filter")
        val edition = arguments?.getString("mode")

        // Get data
        val stages: List<Stage>
        val performanceIds: Set<String>?
        if (mBookmarksOnly) {
            val favoritesDataProvider: FavoritesDataProvider = DataProviders.from(this).get(FavoritesDataProvider::class.java)
            performanceIds = favoritesDataProvider.bookmarkedPerformanceIds

            val stageDataProvider: StageDataProvider = DataProviders.from(this).get(StageDataProvider::class.java)
            stages = stageDataProvider.getFavoriteStagesForDay(date.id, performanceIds, search, edition)
        } else {
            val stageDataProvider: StageDataProvider = DataProviders.from(this).get(StageDataProvider::class.java)
            stages = stageDataProvider.getStagesForDay(date.id, search, edition)
            performanceIds = null
        }

        val stageHosts = mutableListOf<StageHost>()
        // Stage hosts are loaded only in horizontal mode and only when the date has both bounds.
        // They are then narrowed to the stages being shown.
        if (isHorizontal && date.start_date != null && date.end_date != null) {
            val stageHostDataProvider: StageHostDataProvider = DataProviders.from(this).get(StageHostDataProvider::class.java)
            val stageIds = stages.map { it.id }
            stageHosts.addAll(stageHostDataProvider.getStageHosts(date.start_date!!, date.end_date!!).filter { stageIds.contains(it.stage_id) })
        }

        // Reopening the date shown last, as the bookmarks toggle and forced reloads do, uses the
        // saved offsets (0 when none were saved). A different date starts at 0,0.
        if (mPreviousDate != null && date.id == mPreviousDate!!.id) {
            val scrollX = savedScrollX ?: 0
            val scrollY = savedScrollY ?: 0
            // Display list with scroll restore
            if (binding.scheduleLayout.root.open(date, stages, stageHosts, performanceIds, search, edition, isHorizontal, scrollX, scrollY)) {
                binding.emptyContainer.visibility = View.GONE
                binding.scheduleLayout.root.visibility = View.VISIBLE
            } else {
                binding.emptyContainer.visibility = View.VISIBLE
                binding.scheduleLayout.root.visibility = View.GONE
            }
        } else {
            // Display list from the beginning
            if (binding.scheduleLayout.root.open(date, stages, stageHosts, performanceIds, search, edition, isHorizontal, 0, 0)) {
                binding.emptyContainer.visibility = View.GONE
                binding.scheduleLayout.root.visibility = View.VISIBLE
            } else {
                binding.emptyContainer.visibility = View.VISIBLE
                binding.scheduleLayout.root.visibility = View.GONE
            }
        }
    }

    // ------------------------------------------------------
    // AdapterView.OnItemSelectedListener
    // ------------------------------------------------------

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The day is tracked as a ddMMyyyy string in English digits; MONTH is zero-based, hence
        // the +1.
        val date = (parent.getItemAtPosition(position) as EditionDateEntry).date
        val c = Calendar.getInstance()
        c.timeInMillis = date.startMillis
        Analytics.getAnalytics().trackSchedulePickDay(
            "${date.id}",
            "${date.name}",
            String.format(
                Locale.ENGLISH,
                "%02d%02d%04d",
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR)
            )
        )
        reloadDate(false)
    }

    private fun reloadDate(forced: Boolean) {
        // Reads the selector's current item rather than the argument, so forced reloads use
        // whatever day is selected now.
        val date = (binding.dayselector.getItemAtPosition(binding.dayselector.selectedItemPosition) as EditionDateEntry).date
        val c = Calendar.getInstance()
        c.timeInMillis = date.startMillis
        Analytics.getAnalytics().trackScheduleView(
            "${date.id}",
            date.name ?: "",
            String.format(
                Locale.ENGLISH,
                "%02d%02d%04d",
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR)
            )
        )
        // The view is tracked on every call, but reopening happens only for a changed date or a
        // forced reload.
        if (date != mPreviousDate || forced) {
            if (!forced) {
                // Forced reloads only come from `onOrderedStageListChanged`
                binding.listStages.setCurrentDay(date.id, arguments?.getString("filter"), arguments?.getString("mode"))
            }

            open(date)
            // Updated after open(), so open() still compares against the date shown before this
            // one.
            mPreviousDate = date
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    // ------------------------------------------------------
    // ScheduleLayout.ScheduleScrollListener
    // ------------------------------------------------------

    override fun onStartScroll() {
        // In horizontal mode, the toolbar and bottom view stay put.
        if (arguments?.getBoolean(KEY_IS_HORIZONTAL, false) == true) {
            return
        }

        // Slides the toolbar up by its own height over 250 ms while the bottom view is hidden over
        // the same time.
        binding.toolbar.animate()
            .setDuration(250)
            .translationY(-binding.toolbar.height.toFloat())
        getMainActivity()?.animateBottomView(true, 250)
    }

    override fun onStopScroll() {
        if (arguments?.getBoolean(KEY_IS_HORIZONTAL, false) == true) {
            return
        }

        // Returns the toolbar to its resting position and shows the bottom view again.
        binding.toolbar.animate()
            .setDuration(250)
            .translationY(0F)
        getMainActivity()?.animateBottomView(false, 250)
    }

    // ------------------------------------------------------
    // Events
    // ------------------------------------------------------

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.btn_bookmarks -> {
                // Flips the filter, updates the icon and title to match, and reopens the last date
                // so the scroll is restored.
                mBookmarksOnly = !mBookmarksOnly
                item.setIcon(if (mBookmarksOnly) R.drawable.ico_performance_fav_topbar_active else R.drawable.ico_performance_fav_topbar_inactive)
                item.setTitle(if (mBookmarksOnly) R.string.schedule_btn_favorites_enabled else R.string.schedule_btn_favorites_disabled)
                open(mPreviousDate)
                return true
            }
            item.itemId == R.id.btn_reorder -> {
                // The same button opens and closes the panel.
                if (isReorderDialogOpened) {
                    hideReorderDialog()
                } else {
                    showReorderDialog()
                }

                return true
            }
            else -> {
                // Other items go to the base fragment's handling.
                return super.onMenuItemClick(item)
            }
        }
    }

    private fun showReorderDialog() {
        // The active icon marks the panel as open; hideReorderDialog switches it back.
        binding.toolbar.menu?.findItem(R.id.btn_reorder)?.setIcon(R.drawable.ico_filter_active)

        Analytics.getAnalytics().trackScheduleEditStageSelect()
        binding.overlay.visibility = View.VISIBLE

        binding.tutorialView.showTutorialIfNecessary(TUTORIAL_REORDER, *getReorderPages())
        if (binding.tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.REORDER)
        }

        binding.listStages.runShowAnimation()
        // Any earlier registration is dropped before adding the callback again, tied to the view
        // lifecycle; the enabled flag decides whether back presses are caught.
        backPressCallback.remove()
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressCallback)
        backPressCallback.isEnabled = true
    }

    private fun hideReorderDialog() {
        binding.toolbar.menu?.findItem(R.id.btn_reorder)?.setIcon(R.drawable.ico_filter)
        // Disabled before the view check, so back presses stop being caught even when the view is
        // already gone.
        backPressCallback.isEnabled = false

        // Without a view, the binding's views are not touched.
        if (view == null) {
            return
        }

        binding.overlay.visibility = View.GONE
        binding.tutorialView.hideTutorial(null)
        binding.listStages.runHideAnimation()
    }

    override fun onDestroyView() {
        // The safe casts give null for another layout manager, in which case the next reopen of
        // the same date starts at 0. This is read before super so the views are still in place.
        savedScrollX = (binding.scheduleLayout.schedule.layoutManager as? IScheduleLayoutManager)?.scrollX
        savedScrollY = (binding.scheduleLayout.schedule.layoutManager as? IScheduleLayoutManager)?.scrollY
        super.onDestroyView()
    }
}
