/*
 * Background worker that runs RegionDataProvider.sync once and reports success when it returns
 * true, or failure when it returns false.
 */
package com.briterio.regions.model.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.briterio.base.model.provider.DataProviders
import com.briterio.regions.model.provider.RegionDataProvider

class PeriodicSyncRegionsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        return if (DataProviders.from(appContext).get(RegionDataProvider::class.java).sync()) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
