package com.briterio.base.model.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's own choices: the order and hiding of schedule stages, hidden map categories and the
 * Facebook login.
 */
object UserPreferences {

    private const val KEY_SCHEDULE_STAGE_ORDER = "Schedule.Stages.Order"
    private const val KEY_SCHEDULE_STAGES_EXCLUDED = "Schedule.Stages.Excluded"
    private const val KEY_MAP_CATEGORIES_EXCLUDED = "Map.Categories.Excluded"
    private const val KEY_FACEBOOK_LOGGED_IN = "Facebook.LoggedIn"
    private const val KEY_FACEBOOK_FIRSTNAME = "Facebook.Firstname"
    private const val KEY_FACEBOOK_LASTNAME = "Facebook.Lastname"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(UserPreferences::class.java.name, Context.MODE_PRIVATE)

    /**
     * Stage ids in the order the user put them; empty when never ordered.
     */
    @JvmStatic
    fun getOrderedScheduleStages(context: Context): List<String> =
        prefs(context).getString(KEY_SCHEDULE_STAGE_ORDER, null)?.split(",")?.filter { it.isNotEmpty() }.orEmpty()

    @JvmStatic
    fun getExcludedScheduleStages(context: Context): Collection<String> =
        prefs(context).getStringSet(KEY_SCHEDULE_STAGES_EXCLUDED, null).orEmpty()

    @JvmStatic
    fun getExcludedMapCategories(context: Context): Collection<String> =
        prefs(context).getStringSet(KEY_MAP_CATEGORIES_EXCLUDED, null).orEmpty()

    @JvmStatic
    fun setExcludedMapCategories(context: Context, categoryIds: Collection<String>) {
        prefs(context).edit().putStringSet(KEY_MAP_CATEGORIES_EXCLUDED, categoryIds.toSet()).apply()
    }

    @JvmStatic
    fun setFacebookLoggedIn(context: Context, loggedIn: Boolean) {
        prefs(context).edit().putBoolean(KEY_FACEBOOK_LOGGED_IN, loggedIn).apply()
    }

    @JvmStatic
    fun setFacebookFirstname(context: Context, firstname: String?) {
        prefs(context).edit().putString(KEY_FACEBOOK_FIRSTNAME, firstname).apply()
    }

    @JvmStatic
    fun setFacebookLastname(context: Context, lastname: String?) {
        prefs(context).edit().putString(KEY_FACEBOOK_LASTNAME, lastname).apply()
    }
}
