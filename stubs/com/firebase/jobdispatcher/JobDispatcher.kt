// Stand-in for firebase-jobdispatcher, not served. GooglePlayDriver stands in for Google Play's
// scheduler: it keeps the pending jobs by tag.
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle

typealias JobParameters = Job

abstract class JobService : Service() {
    abstract fun onStartJob(job: Job): Boolean
    abstract fun onStopJob(job: Job): Boolean
    override fun onBind(intent: Intent?) = null
    fun jobFinished(job: Job, needsReschedule: Boolean) {
        if (needsReschedule) GooglePlayDriver.pending[job.tag] = job
    }
}

/**
 * setService, setLifetime, setReplaceCurrent, setConstraints and setRetryStrategy ignore their
 * arguments here, unlike the library's builder, which keeps them; scheduled jobs are only stored,
 * never run.
 */
data class Job(var tag: String = "", var extras: Bundle? = null, var window: Pair<Int, Int>? = null) {
    fun setService(service: Class<*>) = this
    fun setTag(tag: String) = apply { this.tag = tag }
    fun setLifetime(lifetime: Int) = this
    fun setReplaceCurrent(replace: Boolean) = this
    fun setExtras(extras: Bundle) = apply { this.extras = extras }
    fun setConstraints(vararg constraints: Int) = this
    fun setTrigger(window: Pair<Int, Int>) = apply { this.window = window }
    fun setRetryStrategy(strategy: Int) = this
    fun build() = copy()
}

class GooglePlayDriver(context: Context) { companion object { val pending = mutableMapOf<String, Job>() } }

class FirebaseJobDispatcher(driver: GooglePlayDriver) {
    fun cancel(tag: String) = GooglePlayDriver.pending.remove(tag)
    fun newJobBuilder() = Job()
    fun mustSchedule(job: Job) = GooglePlayDriver.pending.put(job.tag, job)
}

object Constraint { const val ON_ANY_NETWORK = 2 }
object Lifetime { const val FOREVER = 2 }
object RetryStrategy { const val DEFAULT_LINEAR = 2 }
object Trigger { fun executionWindow(start: Int, end: Int) = Pair(start, end) }
