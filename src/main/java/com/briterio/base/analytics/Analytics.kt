/*
 * Holds the single current analytics environment and the event reporter built on it. Until
 * setAnalyticsEnvironment runs, events go to a bare environment with no trackers.
 */
package com.briterio.base.analytics

/**
 * The app's analytics: the environment set at start and the events reported into it.
 */
object Analytics {

    private var environment: AnalyticsEnvironment = AnalyticsEnvironment()
    private var analytics: BriterioAnalytics = BriterioAnalytics(environment)

    @JvmStatic
    fun getAnalytics(): BriterioAnalytics = analytics

    @JvmStatic
    fun getAnalyticsEnvironment(): AnalyticsEnvironment = environment

    @JvmStatic
    fun setAnalyticsEnvironment(environment: AnalyticsEnvironment) {
        // Both are replaced together; a reporter fetched earlier still sends to the old
        // environment.
        this.environment = environment
        analytics = BriterioAnalytics(environment)
    }
}
