/*
 * Hosts the main screen: a bottom navigation bar built from the edition's enabled menu items, a
 * content frame where tab pages and sub-pages replace one another, an optional mini-player and an
 * overlay layer. onCreate styles the bar, builds the menu through updateMenu, then routes the
 * launch intent (notification link, web URL or deep link) or opens the first tab. open() uses the
 * listItems set by updateMenu to decide whether a fragment resets the back stack and selects a
 * tab, or is pushed as a sub-page with a back button. An insets listener adds the bar and player
 * heights to the bottom inset so pages pad themselves above them, and edition sync broadcasts
 * received while the activity is started rebuild the menu.
 */
package com.briterio.base.tabs

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getDrawable
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.ui.util.onClick

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.more.MoreFragment
import com.briterio.base.util.StyleUtil
import com.briterio.base.util.UriUtils
import com.briterio.base.util.equalBundles
import com.briterio.base.util.getNavBottomCompat
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.webview.view.WebviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import dev.chrisbanes.insetter.doOnApplyWindowInsets

import kotlin.math.min

/**
 * Lint check is suppressed for the class; the anonymous receiver, Picasso targets and back
 * callback below all keep a reference to this activity.
 */
@SuppressLint("StaticFieldLeak")
class MainActivity : CoreActivity() {

    // get our tabbar container view
    val bottomTabView: ViewGroup?
        get() = findViewById(R.id.bottomNavigationViewContainer)

    /**
     * Looked up on every access, like the other view getters, so it is null before setContentView
     * or when the layout lacks the view.
     */
    val playerContainerView: ViewGroup?
        get() = findViewById(R.id.playerContainer)

    /**
     * Items last applied to the bar. Menu item ids and order equal their index in this list, which
     * open() and findCorrespondingMenuItemIndex rely on; it stays null until updateMenu first
     * runs, and then every URI maps to -1.
     */
    private var listItems: List<TabbarItem>? = null

    /**
     * Strong references to pending icon loads; Picasso holds targets weakly, so without this list
     * a target could be collected before its bitmap arrives. Each target removes itself on load or
     * failure.
     */
    private val picassoTargets: MutableList<Target> = mutableListOf()

    // get overlayContainer so we can add view on that
    val overlayContainer: ViewGroup?
        get() = findViewById<ViewGroup>(R.id.overlayContainerViewGroup)

    /**
     * Lazy, so DataProviders.from(this) only runs on first use, after the activity is attached.
     */
    private val editionDataProvider: EditionDataProvider by lazy {
        DataProviders.from(this).get(EditionDataProvider::class.java)
    }

    /**
     * Subscribed in onStart and unsubscribed in onStop; each broadcast reruns updateMenu, which
     * rebuilds the bar only when the item list differs.
     */
    private val editionSyncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateMenu()
        }
    }

    /**
     * Single news-feed tab whose link is the app's URL scheme plus "feed"; because it has one
     * item, updateMenu hides the bar whenever this fallback is used.
     */
    private val fallbackMenu  by lazy {
        listOf(
            TabbarItem(
            1,
            getString(R.string.general_menu_news_title),
            "feed",
            null,
            1,
            ItemLink("internal_link", internal_url = "${CoreApp.from(this).urlScheme}feed")
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens pad themselves by the insets below, which a window that fits the system bars consumes first
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.core_activity_main)
        // The callback starts disabled; open() enables it whenever the first tab is not the
        // checked one.
        onBackPressedDispatcher.addCallback(onBackPressedCallback)
        // Set item colors and background
        val iconDefaultColor = StyleUtil.getColorFromStyle(
            this,
            R.style.menu_icon_title_active,
            android.R.attr.textColor,
            Color.WHITE
        )
        val titleDefaultColor = StyleUtil.getColorFromStyle(
            this,
            R.style.menu_icon_title_inactive,
            android.R.attr.textColor,
            Color.WHITE
        )
        val backgroundColor =
            StyleUtil.getDrawableFromStyle(this, R.style.tabbar_container, android.R.attr.background)
        // ColorStateList takes the first matching state, so state_selected must precede the spec
        // with 0, which matches any state.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(0))
        val colors = intArrayOf(iconDefaultColor, titleDefaultColor)
        val navigationViewColorStateList = ColorStateList(states, colors)
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).apply {
            background = backgroundColor
            itemTextColor = navigationViewColorStateList
            itemIconTintList = navigationViewColorStateList
            itemTextAppearanceActive = R.style.menu_icon_title_active
            itemTextAppearanceInactive = R.style.menu_icon_title_inactive
        }

        // Runs before routing so listItems is set when open() maps URIs to tabs; the returned list
        // also supplies the first-tab fallback.
        val menuItems = updateMenu()

        // Intent data wins over the "openPage" string extra.
        val uri = intent.data ?: intent.getStringExtra("openPage")?.let { Uri.parse(it) }

        // Malformed JSON is logged to crash logging and treated as no link.
        val linkRaw = intent.getStringExtra("Notification.Extra.RawLink")
        val link: ItemLink? = linkRaw?.let {
            try {
                Api.getGson().fromJson(linkRaw, ItemLink::class.java)
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                null
            }
        }

        // Precedence is notification link, then URI, then first tab. The extra is removed, and the
        // web URI below cleared, so a later onCreate with the same intent, such as after
        // recreation, does not run it again.
        if (link != null) {
            link.executeAction(this)
            intent.removeExtra("Notification.Extra.RawLink")
        } else if (uri != null) {
            // Only http(s) URIs that UriUtils does not classify as deep links open in a web view;
            // custom schemes and deep links go to CoreApp.open.
            if (((uri.scheme == "http" || uri.scheme == "https") && !UriUtils.isDeeplinkUri(uri))) {
                val webviewFragment = WebviewFragment()
                webviewFragment.arguments = Bundle().apply {
                    putString("WebviewFragment.URL", uri.toString())
                }
                open(webviewFragment, uri)
                intent.data = null
            } else {
                val core = CoreApp.Companion.from(this)
                // When CoreApp cannot open the URI, the first tab is shown instead.
                val handled = core.open(this, uri)
                if (!handled) { //if not handled just go to first tab
                    val firstTab = menuItems.firstOrNull()
                    firstTab?.executeAction(this)
                }
            }
        } else { //not a link just go to first tab
            val firstTab = menuItems.firstOrNull()
            firstTab?.executeAction(this)
        }

        // Installing a listener replaces the bar's own insets handling, so the bar adds no padding
        // of its own.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).doOnApplyWindowInsets { _, _, _ ->
            // the bottom bar container takes care of the insets
        }

        // Pads the bar container by the system bottom inset, then hands the content's children a
        // bottom inset raised by the bar and player heights. Example: a 48 px system inset, a
        // visible bar whose dimension is 168 px and a 120 px player give children 336 px.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content)) { v: View, windowInsets: WindowInsetsCompat ->
            // Pad the bottom bar container with the bottom system window inset
            findViewById<ViewGroup>(R.id.bottomNavigationViewContainer).apply {
                setPadding(paddingLeft, paddingTop, paddingRight, windowInsets.systemWindowInsetBottom)
            }
            // Height of the bottom navigation bar when it is shown
            val bottomNavInsets =
                if (findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility == View.VISIBLE) {
                    v.resources.getDimensionPixelSize(R.dimen.core_bottom_height)
                } else {
                    0
                }

            //check player
            val playerViewHeight = when(findViewById<ViewGroup>(R.id.playerContainer).visibility){
                View.VISIBLE -> findViewById<ViewGroup>(R.id.playerContainer).height
                else -> 0
            }

            // Both the legacy system-window inset and the navigationBars inset get the same extra,
            // so pages reading either API see the raised bottom.
            val newInsets = windowInsets.replaceSystemWindowInsets(
                windowInsets.systemWindowInsetLeft,
                windowInsets.systemWindowInsetTop,
                windowInsets.systemWindowInsetRight,
                windowInsets.systemWindowInsetBottom + bottomNavInsets + playerViewHeight
            )

            WindowInsetsCompat.Builder(newInsets).setInsets(
                WindowInsetsCompat.Type.navigationBars(),
                windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    .let { windowInsetsCompat ->
                        Insets.of(
                            windowInsetsCompat.left,
                            windowInsetsCompat.top,
                            windowInsetsCompat.right,
                            windowInsetsCompat.bottom + bottomNavInsets + playerViewHeight
                        )
                    }).build()
        }

        // A null widget means no mini-player, so the container is gone and contributes 0 to the
        // insets.
        val playerWidget =
            CoreApp.from(this)
                .getWidget(this, "com.briterio.musicplayer", "miniplayer", findViewById<FrameLayout>(R.id.playerContainer), null)
        findViewById<FrameLayout>(R.id.playerContainer).visibility = if (playerWidget == null) View.GONE else View.VISIBLE
        // Reruns the insets listener with the player's final visibility.
        findViewById<ConstraintLayout>(R.id.root).requestApplyInsets()
    }

    @SuppressLint("NotifyDataSetChanged", "RestrictedApi")
    private fun updateMenu(): List<TabbarItem> {
        // Items that fromEditionMenuItem cannot map are dropped; the rest are ordered by position.
        val eTabbarItems : List<TabbarItem>? = editionDataProvider
            .edition
            ?.enabled_menu_items
            ?.mapNotNull { TabbarItem.fromEditionMenuItem(this, it) }
            ?.sortedBy { it.position }

        // use enabled_menu_items or fallback menu item as news item
        val menuItems =
            if (eTabbarItems.isNullOrEmpty()) fallbackMenu
            else eTabbarItems

        // With exactly maxItemCount items all fit; otherwise one slot is reserved for More.
        // Example with a maximum of 5: 5 items give 5 tabs, 7 give 4 tabs plus More, and 3 give a
        // count of 4 that the subList below caps at 3 with no More.
        val menuItemCount = if(menuItems.size == findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount) {
            menuItems.size
        } else {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount - 1
        }

        if (findViewById<BottomNavigationView>(R.id.bottomNavigationView) == null) {
            return menuItems
        }

        // Hide whole bar if there is only 1 item
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
            if (menuItems.size <= 1) View.GONE else View.VISIBLE
        // The bar's visibility feeds the inset listener, so it must be recomputed after hiding or
        // showing.
        findViewById<ConstraintLayout>(R.id.root).requestApplyInsets()


        // Rebuild the menu only when the items changed
        if (listItems != menuItems) {
            listItems = menuItems
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.clear()
            // Id and order are both the list index, so selectedItemId can be compared directly
            // with a list index.
            val subList = menuItems.subList(0, min(menuItemCount, menuItems.size))
            subList.forEachIndexed { index, item ->
                val menuItem = findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.add(
                    Menu.NONE,
                    index,
                    index,
                    item.title
                )
                // A bundled icon is looked up by the name "ico_menu_" plus iconName; a remote
                // iconUrl, requested at 40 dp, replaces it once loaded.
                if (item.iconName != null) {
                    val drawable =
                        getDrawable(this, "ico_menu_" + item.iconName)
                    menuItem.setIcon(drawable)
                }
                item.iconUrl?.getUrl(ScreenUtils.dp2px(this, 40f).toInt())?.let {
                    val target = object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                            picassoTargets.remove(this)
                            menuItem.icon = BitmapDrawable(resources, bitmap)
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            picassoTargets.remove(this)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                        }
                    }
                    picassoTargets.add(target)
                    Picasso.get().load(it).into(target)
                }
                // Runs the item's action, marks it checked and tracks the selection; returning
                // true consumes the click.
                menuItem.setOnMenuItemClickListener {
                    item.executeAction(this)
                    it.isChecked = true
                    Analytics.getAnalytics().trackMenuItemSelected(
                        item.id.toString(),
                        item.title
                    )
                    true
                }
            }
            // Add "More" item if we have too much items.
            if (menuItems.size > findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount) {
                val sizeCount = findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount - 1
                val menuItem =
                    findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.add(
                        Menu.NONE,
                        sizeCount,
                        sizeCount,
                        R.string.more_title
                    ).apply {
                        setIcon(R.drawable.ico_menu_more)
                        setOnMenuItemClickListener {
                            it.isChecked = true
                            val moreFragment = MoreFragment()
                            val uri = Uri.parse(CoreApp.Companion.from(this@MainActivity).urlScheme + "more")
                            open(moreFragment, uri)
                            true
                        }
                    }
            }
        }
        return menuItems
    }

    /**
     * Unlike onCreate, the URI and the notification link are each handled when present, and the
     * URI goes straight to CoreApp.open with no web-view check and no first-tab fallback.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data ?: intent?.getStringExtra("openPage")?.let { Uri.parse(it) }
        if (uri != null) {
            CoreApp.from(this).open(this, uri)
        }
        //push with a link
        val linkRaw = intent?.getStringExtra("Notification.Extra.RawLink")
        linkRaw?.let {
            val link: ItemLink? = try {
                Api.getGson().fromJson(linkRaw, ItemLink::class.java)
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                null
            }
            link?.executeAction(this)
        }
    }

    /**
     * Menu updates are received only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        editionDataProvider.subscribe(editionSyncReceiver)
    }

    override fun onStop() {
        super.onStop()
        editionDataProvider.unsubscribe(editionSyncReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops references to icon loads still pending.
        picassoTargets.clear()
    }

    /**
     * Shows a fragment in the content frame, deciding from the URI's tab match whether it is a
     * root tab page (back stack cleared, tab checked) or a sub-page (pushed with a back button).
     */
    fun open(fragment: CoreFragment, uri: Uri) {

        //check if current fragment has same arguments
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.content)

        // Opening the same class with equal arguments, or with none on both sides, is ignored;
        // arguments present on only one side count as different.
        if (currentFragment != null && currentFragment::class.java == fragment::class.java) {

            val fragment1Args = currentFragment.arguments
            val fragment2Args = fragment.arguments

            if (fragment1Args != null && fragment2Args != null) {
                if (fragment1Args.equalBundles(fragment2Args)) {
                    return
                }
            } else if (fragment1Args == null && fragment2Args == null) {
                return
            }
        }

        //to determine if we should show the backbutton
        val newTabIndex = findCorrespondingMenuItemIndex(uri)
        // This is the last menu index, not the bar's item limit.
        val maxItemCount = findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.size() - 1
        // Whether the target tab is already checked. Inside the plain-tab range the matched item
        // is checked directly; an unmatched URI on a full bar checks the last slot. Example with a
        // limit of 5 and 5 items: index -1 checks item 4.
        val activeTabItem = if (newTabIndex >= 0 && newTabIndex < (findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount - 1)) {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.getItem(newTabIndex)?.isChecked == true
        } else {
            if (newTabIndex == -1 && maxItemCount == findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount - 1) {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(findViewById<BottomNavigationView>(
                    R.id.bottomNavigationView).maxItemCount -1)?.isChecked == true
            } else {
                false
            }
        }

        // True when the target tab is active but the URI path differs from the tab link's path,
        // that is, a deeper page in the current tab. With index -1 the lookup yields null, so any
        // active last slot counts as deeper unless the fragment is MoreFragment.
        val samePageFromTab = if (newTabIndex == -1 &&
            fragment is MoreFragment
        ) {
            false
        } else {
            activeTabItem && (listItems?.getOrNull(newTabIndex)?.link?.let {
                val linkUri = Uri.parse(it.internal_url ?: it.url ?: "")
                linkUri.path
            } != uri.path)
        }

        // The query parameter forces sub-page handling whatever tab matched.
        val keepMenuSelection = (uri.getQueryParameter("keep_current_menu_selection") == "true")
        val showBackButton =
            (activeTabItem && samePageFromTab) || keepMenuSelection

        // && binds tighter than ||, so MoreFragment alone qualifies; otherwise the URI must match
        // a tab below the More slot, or any tab when the list exactly fills the bar.
        val isNotSubPage = newTabIndex != -1 &&
                (newTabIndex < (findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount - 1) ||
                        listItems?.size == findViewById<BottomNavigationView>(R.id.bottomNavigationView).maxItemCount) ||
                fragment is MoreFragment

        // Root navigation clears the back stack and checks the matched tab.
        if (!showBackButton && isNotSubPage) {
            //clear the whole backstack for the current tab
            supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            //set active tab
            if (newTabIndex >= 0 && findViewById<BottomNavigationView>(R.id.bottomNavigationView)
                    ?.selectedItemId != newTabIndex
            ) {
                // The index is clamped to the last menu item so getItem stays in range.
                findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.getItem(
                    newTabIndex.coerceAtMost(
                     maxItemCount
                    )
                )
                    ?.isChecked = true
            }
        }

        //set flag for initial start
        if (findViewById<FrameLayout>(R.id.content).childCount == 0) {
            // Only the first fragment shown in an empty content frame is flagged as the initial
            // launch.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putBoolean(EXTRA_INITIAL_LAUNCH, true)
            }
        }

        // A sub-page is pushed only when something is already shown, and it is told to show a back
        // button.
        val shouldAddToBackStack = (showBackButton || !isNotSubPage) && supportFragmentManager.findFragmentById(R.id.content) != null
        if (shouldAddToBackStack) {
            fragment.arguments?.let {
                it.putBoolean("CoreFragment.ShowBackButton", true)
            } ?: run {
                fragment.arguments = Bundle().apply {
                    putBoolean("CoreFragment.ShowBackButton", true)
                }
            }
        }
        val transaction =
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment)
        if (shouldAddToBackStack) {
            transaction.addToBackStack(null).commit()
        } else {
            transaction.commit()
        }

        //controll handling of onbackpressed to select first tab
        onBackPressedCallback.isEnabled = findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.getItem(0)?.let { !it.isChecked } ?: false
    }

    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Selecting by id performs the item's action, running the click listener set in
            // updateMenu; id 0 is the first item.
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.getItem(0)?.let {
                findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.selectedItemId = it.itemId
            }
        }
    }

    /**
     * Matches on host, path, fragment and the "filter" and "mode" query parameters; other
     * parameters are ignored. Example: a tab linked to feed?filter=a matches
     * feed?filter=a&keep_current_menu_selection=true. Returns -1 when nothing matches or listItems
     * is null.
     */
    private fun findCorrespondingMenuItemIndex(uri: Uri): Int {
        val indexOfMenuItem = listItems?.indexOfFirst {
            if ((it.link?.internal_url != null || it.link?.url != null)) {
                val menuItemUri = Uri.parse(it.link?.internal_url ?: it.link?.url)
                menuItemUri?.host == uri.host &&
                        uri.path == menuItemUri.path &&
                        menuItemUri.fragment == uri.fragment &&
                        menuItemUri.getQueryParameter("filter") == uri.getQueryParameter("filter") &&
                        menuItemUri.getQueryParameter("mode") == uri.getQueryParameter("mode")
            } else false
        } ?: return -1

        return indexOfMenuItem
    }

    /**
     * Tapping the dim background goes through the back dispatcher. The view is padded from the
     * window's root insets, which do not include the bar and player heights added above.
     */
    fun addOverlay(view: View) {
        overlayContainer?.addView(view)
        findViewById<View>(R.id.overlayBackground)?.isVisible = true
        findViewById<View>(R.id.overlayBackground)?.onClick{
            onBackPressedDispatcher.onBackPressed()
        }

        ViewCompat.getRootWindowInsets(
            findViewById(
                R.id.content
            )
        )?.let {
            view.updatePadding(
                bottom = getNavBottomCompat(it)
            )
        }
    }

    fun removeOverlay() {
        findViewById<View>(R.id.overlayBackground)?.isGone = true
        overlayContainer?.removeAllViews()
    }


    /**
     * Hiding slides the bar down by its own height and the player by the bar's height plus its
     * own, so both leave together. Example: a 200 px bar and a 120 px player move 200 and 320 px.
     */
    fun animateBottomView(hide: Boolean, duration: Int) {
        val height = bottomTabView?.height?.toFloat() ?: 0f
        bottomTabView
            ?.animate()
            ?.setDuration(duration.toLong())
            ?.translationY(if (hide) height else 0f)

        playerContainerView?.apply {
            animate().setDuration(duration.toLong()).translationY(
                if (hide) {
                    height + this.height
                } else {
                    0f
                }
            )
        }
    }


    companion object {
        /**
         * Argument key set by open() on the first fragment shown.
         */
        const val EXTRA_INITIAL_LAUNCH = "MainActivity.Extra.Initial_LAUNCH"
    }

}
