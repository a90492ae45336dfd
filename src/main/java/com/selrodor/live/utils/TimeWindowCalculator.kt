package com.selrodor.live.utils

import java.time.LocalTime

object TimeWindowCalculator {
    private const val DAY = 86400

    // Seconds from now to the start and end of the next daily window of two HH:mm times
    fun computeInterval(startTime: String, endTime: String): Pair<Int, Int> {
        val now = LocalTime.now().toSecondOfDay()
        var start = LocalTime.parse(startTime).toSecondOfDay() - now
        var end = LocalTime.parse(endTime).toSecondOfDay() - now
        // Over midnight: yesterday's window is still open, or it ends tomorrow
        if (end < start) if (end > 0) start -= DAY else end += DAY
        if (end <= 0) return Pair(start + DAY, end + DAY)
        return Pair(maxOf(start, 0), end)
    }
}
