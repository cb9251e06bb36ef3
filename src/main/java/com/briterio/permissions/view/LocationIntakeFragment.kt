/*
 * Intake page that asks for location permissions, adding Bluetooth scan and connect on API 31+
 * when the parent edition has indoor location enabled. Allow sends the request under code 253 and
 * marks the page seen; Skip advances and marks it seen. onRequestPermissionsResult may chain a
 * second background-location request under the same code before advancing. It then reports the
 * outcome and the resulting location level to analytics. Marker images are added to a pulsing
 * GalaxyLayout as decoration.
 */
package com.briterio.permissions.view

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.WidgetFactory
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.AnalyticsEnvironment
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.isIndoorLocationEnabled
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.IntakeFragment
import com.briterio.intake.view.GalaxyLayout
import com.briterio.permissions.Module
import com.briterio.permissions.R
import com.squareup.picasso.Picasso
import com.briterio.base.R as compR

class LocationIntakeFragment : IntakeFragment() {
    /**
     * Main-thread handler used to defer the page change out of the permission callback.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
        R.layout.permissions_location_intake_fragment,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once per view creation and captured by both click handlers, so the Bluetooth
        // permissions and the IPS seen flag follow the same value.
        val isIPSEnabled =
            DataProviders.from(view.context).get(EditionDataProvider::class.java).parentEdition?.isIndoorLocationEnabled(view.context) == true

        requireView().findViewById<FrameLayout>(R.id.btnAllow).onClick {
            var permissions = mutableListOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            // IPS requires Bluetooth permission
            if (Build.VERSION.SDK_INT >= 31 && isIPSEnabled) {
                permissions.addAll(listOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                ))
            }
            // The seen flag is written right after the request is sent, not after the result, so
            // the page is marked seen even if the dialog is dismissed.
            requestPermissions(permissions.toTypedArray(), 253)
            setIntakeSeen(isIPSEnabled)
        }

        requireView().findViewById<LinearLayout>(R.id.btnSkip).onClick {
            moveToNextPage()
            setIntakeSeen(isIPSEnabled)
        }

        setupGalaxy()

        val imageDrawables = intArrayOf(
            compR.drawable.img_marker_1, compR.drawable.img_marker_2, compR.drawable.img_marker_3, compR.drawable.img_marker_4, compR.drawable.img_marker_5
        )

        imageDrawables.forEach {
            // createImageView returns null when detached, and such markers are skipped without
            // loading an image.
            createImageView(it)?.also { img ->
                img.alpha = 1.0f - (requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout).childContainer.childCount / 15f)
                requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout).apply {
                    addAsteroid(img)
                }

                Picasso.get().load(it).into(img)
            }
        }

    }

    /**
     * Returns a 24dp square ImageView created with the galaxy layout's context, or null if the
     * fragment has no context or the resource id is not positive.
     */
    private fun createImageView(asteroidImg: Int): ImageView? {
        if (context == null) return null

        val asteroidSize = asteroidImg.takeIf { it > 0 }?.let {
            ScreenUtils.dp2px(context!!, 24f).toInt()
        }
        return asteroidSize?.let { size: Int ->
            ImageView(requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout)
                .context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    size, size
                )
                measure(
                    View.MeasureSpec.EXACTLY,
                    View.MeasureSpec.EXACTLY
                )
            }
        }
    }

    private fun setupGalaxy() {
        requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout).setPulsing(true)

        // start() is posted so it runs after the layout has been attached and laid out.
        requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout)?.post {
            requireView().findViewById<GalaxyLayout>(R.id.galaxyLayout)?.start()
        }
    }

    /**
     * Fires the view event on every switch to visible, so repeated visits are each tracked.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Analytics.getAnalytics().trackLocationPermissionView()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val fineLocationIndex = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Background location only exists as a separate permission from Q, so older devices keep
        // index -1.
        val backgroundLocationIndex =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) permissions.indexOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            else -1

        // indexOf is -1 when the permission was not part of this request, and the check
        // short-circuits before grantResults is indexed.
        val isLocationPermissionGranted = fineLocationIndex != -1 && grantResults[fineLocationIndex] == PERMISSION_GRANTED
        val isBackgroundLocationPermissionGranted = backgroundLocationIndex != -1 && grantResults[backgroundLocationIndex] == PERMISSION_GRANTED

        // Check result
        if (requestCode == 253 && (isLocationPermissionGranted || isBackgroundLocationPermissionGranted)) {
            val app = CoreApp.from(requireContext())
            // CC requires Background Location permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                (app.hasModule("com.briterio.crowdconnected") || app.hasModule("com.briterio.georegions"))
            ) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 253)
                return
            } else {
                // Posted rather than called directly, so the page change runs after this callback
                // and the code below have finished.
                handler.post {
                    moveToNextPage()
                }

                if (app.hasModule("com.briterio.crowdconnected")) {
                    // The crowdconnected widget feature is initialised only after a grant; if the
                    // feature is absent the safe call does nothing.
                    app.getModuleFeature("com.briterio.crowdconnected", WidgetFactory::class.java)?.init(requireContext())
                }

                Analytics.getAnalytics().trackPermissionAccepted(BriterioAnalytics.PermissionAcceptedPermissionType.LOCATION)
            }
        } else {
            Analytics.getAnalytics().trackPermissionDeclined(BriterioAnalytics.PermissionDeclinedPermissionType.LOCATION)
        }

        // These checks read the live grant state, not this callback's results, so they cover
        // permissions granted in earlier requests too.
        val hasLocationPermissionArea = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PERMISSION_GRANTED
        // Before Q, a fine-location grant counts as ALWAYS, since background access has no
        // separate permission there.
        val hasLocationPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PERMISSION_GRANTED
        } else hasLocationPermissionArea

        Analytics.getAnalyticsEnvironment().setPermissionLocation(
            if (hasLocationPermission) AnalyticsEnvironment.PermissionLocation.ALWAYS
            else if (hasLocationPermissionArea) AnalyticsEnvironment.PermissionLocation.INAPP
            else AnalyticsEnvironment.PermissionLocation.DECLINED
        )

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Writes the regular flag, plus the IPS flag when indoor location is on, in one editor through
     * the IModule prefs that Module.getIntakeSteps reads. It does nothing when the fragment is
     * detached or the permissions module feature is missing.
     */
    fun setIntakeSeen(isIPSEnabled: Boolean) {
        context?.let {
            CoreApp.from(it)
                .getModuleFeature("com.briterio.permissions", IModule::class.java)
                ?.getModuleSharedPrefs(it)?.edit()?.putBoolean(Module.PREF_SEEN_LOCATION_INTAKE, true)?.apply {
                    // Inside this block, putBoolean and apply() act on the editor, so the inner
                    // apply() is what saves both values.
                    if (isIPSEnabled) {
                        putBoolean(Module.PREF_SEEN_LOCATION_IPS_INTAKE, true)
                    }
                    apply()
                }
        }
    }
}
