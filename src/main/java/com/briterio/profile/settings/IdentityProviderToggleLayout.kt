/*
 * A settings row that ties a title, a description and a switch to an IdentityProvider's sign-in
 * state. After inflation the switch gets its thumb and track tints, and this view becomes its
 * listener. configure binds the provider and shows its current state. Turning the switch on starts
 * authentication and then sets the switch to the result, while turning it off signs out. The state
 * is read again whenever the window becomes visible, and setChecked changes the switch without
 * firing the listener.
 */
package com.briterio.profile.settings

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import co.selrania.android.ui.util.getActivity
import com.briterio.base.util.StyleUtil
import com.briterio.identityprovider.IdentityProvider
import com.briterio.profile.R

class IdentityProviderToggleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayoutCompat(context, attrs),
        CompoundButton.OnCheckedChangeListener {

    private var identityProvider: IdentityProvider? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<SwitchCompat>(R.id.btnToggle).setOnCheckedChangeListener(this)
        // Tapping the title toggles the switch, which runs onCheckedChanged just as a direct tap
        // on the switch does.
        findViewById<TextView>(R.id.txtTitle).setOnClickListener { findViewById<SwitchCompat>(R.id.btnToggle).toggle() }



        // Each color is read from the background attribute of a style, with the brand color as the
        // fallback.
        val colorOff = StyleUtil.getColorFromStyle(context, R.style.settings_switch_off_tint, android.R.attr.background, resources.getColor(R.color.main_brand_color))
        val colorOn = StyleUtil.getColorFromStyle(context, R.style.settings_switch_tint, android.R.attr.background, resources.getColor(R.color.main_brand_color))
        val colorSwitch = StyleUtil.getColorFromStyle(context, R.style.settings_switch_button, android.R.attr.background, resources.getColor(R.color.main_brand_color))

        // The thumb has one color in both states, so only the track shows whether the switch is
        // off or on.
        val stateList = ColorStateList(
                arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)
                ),
                intArrayOf(
                        colorSwitch,
                        colorSwitch
                )
        )
        val trackList = ColorStateList(
                arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)
                ),
                intArrayOf(
                        colorOff,
                        colorOn
                )
        )
        findViewById<SwitchCompat>(R.id.btnToggle).thumbTintList = stateList
        findViewById<SwitchCompat>(R.id.btnToggle).trackTintList = trackList

    }

    /**
     * The switch is synced again when the window becomes visible, so a change in the provider's
     * state made while the window was hidden is shown.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE) {
            identityProvider?.let {
                val isAuthorized = it.authenticated
                setChecked(isAuthorized)
            }
        }
    }

    fun configure(provider: IdentityProvider) {
        this.identityProvider = provider

        findViewById<TextView>(R.id.txtTitle).text = provider.title
        findViewById<TextView>(R.id.txtDescription).text = provider.description

        // Set initial state
        val isAuthorized = provider.authenticated
        setChecked(isAuthorized)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Authentication needs an activity. If none is found, the switch keeps its new position
        // and the provider is not called.
        val activity = getActivity(this) ?: return

        if (isChecked) {
            // The switch stays on while authentication runs. The callback then sets it to the
            // result, so a failed sign-in turns it back off.
            this.identityProvider?.authenticate(activity) { success, _ ->
                setChecked(success)
            }
        }
        else {
            this.identityProvider?.unauthenticate()
        }
    }

    /**
     * With no provider configured, this falls back to the switch's current position, which leaves
     * it unchanged.
     */
    fun refreshState() {
        Log.d("refreshState", "Settings refreshState ${identityProvider?.authenticated}")
        setChecked(identityProvider?.authenticated?:findViewById<SwitchCompat>(R.id.btnToggle).isChecked)
    }

    /**
     * The listener is detached during the update so that a change made from code does not start
     * authentication or sign-out. The null-safe calls do nothing if btnToggle is missing.
     */
    fun setChecked(isChecked: Boolean) {
        findViewById<SwitchCompat>(R.id.btnToggle)?.setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.btnToggle)?.isChecked = isChecked
        findViewById<SwitchCompat>(R.id.btnToggle)?.setOnCheckedChangeListener(this)
    }

}
