/*
 * Hosts a full-screen map with a segmented control that switches a child MapFragment between plain
 * map and heat map mode, and also shows a tutorial and location permission prompts. onViewCreated
 * binds the layout, shows the tutorial, builds the switcher, rounds its outline and applies window
 * insets. Selecting a mode either creates the MapFragment through the child fragment manager or
 * sets its displayHeatMap flag, then restyles both radio buttons from their checked state.
 * onResume checks the map option again while isManualCheckChange is true, so that reset is kept
 * out of analytics. Permission results are only reported to analytics.
 */
package com.briterio.fullmap.view

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.widget.TextViewCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.ui.util.children
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveRadioButton
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.R
import com.briterio.fullmap.databinding.FullmapActivityBinding
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class MapSelectorFragment : CoreFragment(R.layout.fullmap_activity) {

    /**
     * True only while onResume checks radioMap itself; the checked-change listener reads it to
     * skip the map-mode analytics event for that reset.
     */
    private var isManualCheckChange = false

    // Initialize the binding
    private lateinit var binding: FullmapActivityBinding

    private var mCachedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR

    /**
     * Builds a new array of four title/body pairs on each read, in page order 1 to 4, through
     * getString, so it needs the fragment attached to a context.
     */
    private val tutorialFullMapPages: Array<Pair<CharSequence, CharSequence>>
        get() {
            val items = ArrayList<Pair<CharSequence, CharSequence>>()
            items.add(Pair.create(
                getString(R.string.dynamicmap_tutorial_title_1),
                getString(R.string.dynamicmap_tutorial_body_1)
            ))
            items.add(
                Pair.create(
                    getString(R.string.dynamicmap_tutorial_title_2),
                    getString(R.string.dynamicmap_tutorial_body_2)
                )
            )
            items.add(
                Pair.create(
                    getString(R.string.dynamicmap_tutorial_title_3),
                    getString(R.string.dynamicmap_tutorial_body_3)
                )
            )
            items.add(
                Pair.create(
                    getString(R.string.dynamicmap_tutorial_title_4),
                    getString(R.string.dynamicmap_tutorial_body_4)
                )
            )
            return items.toTypedArray()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the binding
        binding = FullmapActivityBinding.bind(view)

        // Tutorial
        binding.tutorialView.showTutorialIfNecessary(
            TUTORIAL_FULL_MAP,
            *tutorialFullMapPages
        )

        // Read right after showTutorialIfNecessary, so the tutorial view is tracked only when that
        // call left the tutorial visible.
        if (binding.tutorialView.isVisible) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.MAP)
        }

        // Radio
        buildMapSwitcher()

        // Outline
        fixOutline()
        // Sets the toolbar top padding and the tutorial bottom margin straight from the current
        // insets on each pass, rather than adding them to earlier values.
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                binding.toolbar.updatePadding(top = insets.systemWindowInsetTop)
                binding.tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
            }
        })
    }

    /**
     * Shows the rationale only when neither fine nor coarse location is granted; if either is held
     * it does nothing. The system request follows only if the user taps OK in the dialog.
     */
    fun requestLocation(context: Context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            showLocationRationale()
        }
    }

    private fun buildMapSwitcher() {
        // When detached this returns before any listener is set or any map child is created.
        val context = context ?: return

        // Configuration
        val isHeatMapActive = CoreApp.from(context).hasHeatmap()
        // The heat map option is shown only when the app has a heat map and the host mode is
        // Google services; otherwise its radio is hidden.
        val shows = isHeatMapActive && MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES

        binding.radioHeatMap.isVisible = shows

        // With exactly one visible option, that mode is applied at once and the whole group is
        // hidden, so no listener is attached. For example, radioMap visible and radioHeatMap
        // hidden gives a count of 1, runs onMapSelected and hides the group.
        val visibileRadioCount = binding.radioGroup.children.count { it.isVisible }
        if (visibileRadioCount == 1) {
            if (binding.radioMap.isVisible) {
                onMapSelected()
            } else if (binding.radioHeatMap.isVisible) {
                onHeatMapSelected()
            }
            binding.radioGroup.isGone = true
            return
        }

        // Only the map branch tracks analytics, and only when the change did not come from
        // onResume; the heat map branch tracks nothing here.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioHeatMap -> {
                    onHeatMapSelected()
                }

                else -> {
                    onMapSelected()
                    if (!isManualCheckChange) {
                        Analytics.getAnalytics()
                            .trackDynamicMapSwitchMode(BriterioAnalytics.DynamicMapSwitchModeMode.MAP)
                    }
                }
            }
        }
    }

    /**
     * Runs after each mode change so the text style and background of both buttons match their new
     * checked state.
     */
    private fun updateRadioButtons() {
        updateRadioButton(binding.radioMap)
        updateRadioButton(binding.radioHeatMap)
    }

    private fun updateRadioButton(button: NoveRadioButton) {
        val context = button.context

        // Checked buttons use the selected text style and segment_item_selected_bg; unchecked
        // buttons use segment_item and segment_bg.
        val textTyle = if (button.isChecked) R.style.segment_item_selected_text else R.style.segment_item
        TextViewCompat.setTextAppearance(button, textTyle)

        if (button.isChecked) {
            // Uses a drawable from the style's background attribute if there is one; otherwise it
            // falls back to a color from the same attribute, with LTGRAY as the default here and
            // GRAY for unchecked buttons.
            val bg =
                StyleUtil.getDrawableFromStyle(context, R.style.segment_item_selected_bg, android.R.attr.background)
            if (bg != null) {
                button.background = bg
            } else {
                button.setBackgroundColor(
                    StyleUtil.getColorFromStyle(
                        context,
                        R.style.segment_item_selected_bg, android.R.attr.background, Color.LTGRAY
                    )
                )
            }
        } else {
            val bg = StyleUtil.getDrawableFromStyle(context, R.style.segment_bg, android.R.attr.background)
            if (bg != null) {
                button.background = bg
            } else {
                button.setBackgroundColor(
                    StyleUtil.getColorFromStyle(
                        context,
                        R.style.segment_bg, android.R.attr.background, Color.GRAY
                    )
                )
            }
        }
    }

    private fun onMapSelected() {
        // A MapFragment counts only if its view is attached to a parent; one in the manager with a
        // null or detached view is treated as missing and a new one replaces it.
        val mapFragments = childFragmentManager.fragments.filterIsInstance<MapFragment>()
        val map = mapFragments.filter { it.view?.parent != null }.firstOrNull()
        if (map == null) {
            // commitNow adds the fragment synchronously, which onHeatMapSelected needs when it
            // calls this and then looks for the attached map again.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MapFragment())
                .commitNow()
        } else {
            map.displayHeatMap = false
        }

        updateRadioButtons()

        // The click listener is set again on each map selection and forwards to every MapFragment
        // in the child manager, not only the attached one.
        binding.btnFilterCategories.onClick {
            childFragmentManager.fragments
                .filterIsInstance<MapFragment>()
                .forEach { it.filterClicked() }
        }
    }

    private fun onHeatMapSelected() {
        val mapFragments = childFragmentManager.fragments.filterIsInstance<MapFragment>()
        val map = mapFragments.filter { it.view?.parent != null }.firstOrNull()
        // With no attached map, onMapSelected first creates one in plain mode; the second call
        // then finds it and switches it to the heat map.
        if (map == null) {
            // Prepare default page
            onMapSelected()
            onHeatMapSelected()
            return
        }

        updateRadioButtons()

        map.displayHeatMap = true
    }

    private fun fixOutline() {
        // Fix the outline layout
        binding.radioGroup.clipToOutline = true
        // A corner radius of half the height gives pill-shaped ends: a 40px tall group gets 20px
        // corners. clipToOutline clips the buttons to that shape.
        binding.radioGroup.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reset to the map mode
        if (binding.radioGroup.isVisible) {
            // RadioGroup.check calls the listener synchronously, so the flag covers exactly that
            // callback and is cleared right after.
            isManualCheckChange = true
            binding.radioGroup.check(R.id.radioMap)
            isManualCheckChange = false
        }

        // Orientation is checked on every resume, so the toolbar is hidden in landscape and shown
        // again in portrait.
        val isPortrait = ScreenUtils.getOrientation(requireContext()) == Configuration.ORIENTATION_PORTRAIT
        binding.toolbar.isVisible = isPortrait

    }

    /**
     * This uses the fragment's requestPermissions, so the result is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    private fun requestLocationPermission() {
        if (activity != null) {
            requestPermissions(arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), LOCATION_REQUEST_CODE)
        }
    }

    private fun showLocationRationale() {
        AlertDialog.Builder(requireContext(), R.style.AppDialog)
            .setTitle(R.string.permission_location_alert_title)
            .setMessage(R.string.permission_location_alert_body)
            .setCancelable(true)
            .setPositiveButton(R.string.general_alert_btn_ok) { _, _ ->
                // Request the permission
                requestLocationPermission()
            }
            .setNegativeButton(R.string.general_alert_btn_cancel, null)
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each permission is paired with the grant result at the same index. Only the fine
        // location outcome is tracked, and coarse location is ignored. The request code is not
        // checked, and an empty permissions array tracks nothing.
        val iter = permissions.withIndex().iterator()
        while (iter.hasNext()) {
            val (index, permission) = iter.next()
            val isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    if (isGranted) {
                        Analytics.getAnalytics()
                            .trackPermissionAccepted(BriterioAnalytics.PermissionAcceptedPermissionType.LOCATION)
                    } else {
                        Analytics.getAnalytics()
                            .trackPermissionDeclined(BriterioAnalytics.PermissionDeclinedPermissionType.LOCATION)
                    }
                }
            }
        }
    }

    companion object {

        private const val LOCATION_REQUEST_CODE = 511

        /**
         * Key passed to showTutorialIfNecessary for the full map tutorial.
         */
        private const val TUTORIAL_FULL_MAP = "TUTORIAL_FULL_MAP"
    }
}
