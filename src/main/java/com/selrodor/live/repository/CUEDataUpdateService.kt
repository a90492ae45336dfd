/*
 * Runs a background job that fetches a theme through CUEController, then calls
 * CueDataRefresher.refresh and ends the job. scheduleRange enqueues the job with the API key and
 * start and end strings stored in its extras, and the dispatcher later calls onStartJob. Range
 * jobs read those extras back and schedule themselves again, so one range job leads to the next.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Bundle
import com.selrodor.live.CUEController
import com.selrodor.live.R
import com.selrodor.live.utils.TimeWindowCalculator
import com.selrodor.live.viewmodel.CueDataRefresher
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

class CUEDataUpdateService : JobService() {

    override fun onStartJob(job: JobParameters): Boolean {
        val dataApiKey: String? = getApiKey(job)
        CUEController.fetchCueTheme(this, dataApiKey) { theme ->
            CueDataRefresher.refresh(this)
            // The job's work is done: false asks for no retry.
            jobFinished(job, false)
            // A range job schedules itself again with the arguments it was started with
            if (job.tag == JOB_TAG_RANGE && job.extras != null) {
                val extras = job.extras
                // If any extra is missing, the callback returns without scheduling again, and the
                // chain of range jobs stops.
                val currentApiKey = extras?.getString(ARG_API_KEY) ?: return@fetchCueTheme
                val startStr = extras.getString(ARG_START_TIME) ?: return@fetchCueTheme
                val endStr = extras.getString(ARG_END_TIME) ?: return@fetchCueTheme
                scheduleRange(this@CUEDataUpdateService, currentApiKey, startStr, endStr)
            }
        }

        // True tells the dispatcher the work goes on asynchronously until jobFinished is called in
        // the callback.
        return true
    }

    private fun getApiKey(job: JobParameters): String? {
        // A job without extras uses the key from string resources.
        if (job.extras == null) return getString(R.string.cue_client_api_key)
        // A key stored as null falls back to the bundled key.
        return job.extras!!.getString(ARG_API_KEY) ?: getString(R.string.cue_client_api_key)
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // True asks the dispatcher to run the job again if it is stopped before finishing.
        return true
    }

    companion object Scheduler {
        const val JOB_TAG_RANGE = "range"
        const val ARG_API_KEY = "arg:api_key"
        const val ARG_START_TIME = "arg:start_time"
        const val ARG_END_TIME = "arg:end_time"

        fun scheduleRange(context: Context, apiKey: String?, startTime: String, endTime: String) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))
            // Cancelling first leaves at most one pending job with the range tag.
            dispatcher.cancel(JOB_TAG_RANGE)
            // The pair's first and second values become the start and end of the execution window.
            val timeWindow = TimeWindowCalculator.computeInterval(startTime, endTime)
            val job = dispatcher.newJobBuilder()
                .setService(CUEDataUpdateService::class.java)
                .setTag(JOB_TAG_RANGE)
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setExtras(Bundle(3).apply {
                    // These three extras are what onStartJob reads to schedule the next run.
                    putString(ARG_API_KEY, apiKey)
                    putString(ARG_START_TIME, startTime)
                    putString(ARG_END_TIME, endTime)
                })
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setTrigger(
                    Trigger.executionWindow(
                        timeWindow.first,
                        timeWindow.second
                    )
                )
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build()
            // mustSchedule throws when scheduling fails instead of returning a result code.
            dispatcher.mustSchedule(job)
        }
    }

}
