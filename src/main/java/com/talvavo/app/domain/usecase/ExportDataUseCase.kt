/*
 * Builds a pretty-printed JSON backup string from three DAOs: a discipline profile from the XP
 * record, every stored focus session, and a total count of block attempts. All reads and the JSON
 * building run inside one withContext on Dispatchers.IO. Each call reads the data afresh and
 * caches nothing.
 */
package com.talvavo.app.domain.usecase

import com.talvavo.app.data.local.dao.FocusEventDao
import com.talvavo.app.data.local.dao.FocusSessionDao
import com.talvavo.app.data.local.dao.UserXpDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exports all ASAR data as a JSON string for user-owned backup.
 */
class ExportDataUseCase(
    private val focusSessionDao: FocusSessionDao,
    private val focusEventDao: FocusEventDao,
    private val userXpDao: UserXpDao
) {
    /**
     * Builds a complete JSON export string containing:
     * - All focus sessions
     * - Total block attempt count
     * - Discipline profile (XP, streaks)
     */
    suspend fun exportToJsonString(): String = withContext(Dispatchers.IO) {
        val root = JSONObject()
        root.put("app", "ASAR — Turn Time Into Progress")
        root.put("version", "1.0.0")
        // Stamped with the wall-clock time at which the export is built, in epoch milliseconds.
        root.put("exportedAtEpochMs", System.currentTimeMillis())

        // Discipline profile
        val xp = userXpDao.getXp()
        val profile = JSONObject()
        // When no XP record exists, the profile falls back to zero counts and the NEW_STARTER
        // level, so all four keys are always present.
        profile.put("totalXp", xp?.totalXp ?: 0)
        profile.put("level", xp?.currentLevel ?: "NEW_STARTER")
        profile.put("currentStreak", xp?.currentStreak ?: 0)
        profile.put("longestStreak", xp?.longestStreak ?: 0)
        root.put("disciplineProfile", profile)

        // Focus sessions
        val sessionsArray = JSONArray()
        // Each session becomes one object with eight fields; an empty table yields an empty array
        // rather than a missing key.
        focusSessionDao.getAllSessions().forEach { s ->
            sessionsArray.put(JSONObject().apply {
                put("id", s.id)
                put("name", s.name)
                put("mode", s.mode)
                put("startEpochMs", s.startEpochMs)
                put("endEpochMs", s.endEpochMs)
                put("durationMinutes", s.durationMinutes)
                put("status", s.status)
                put("totalInterventions", s.totalInterventions)
            })
        }
        root.put("focusSessions", sessionsArray)

        // Aggregate event count
        root.put("totalBlockAttempts", focusEventDao.countBlockAttemptsAfter(0L))

        // The indent of 2 spaces each nesting level, and this string is the function's return
        // value.
        root.toString(2) // pretty-printed
    }
}
