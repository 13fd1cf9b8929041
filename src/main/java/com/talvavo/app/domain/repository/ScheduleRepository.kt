/*
 * Declares persistence for schedules: an observable Flow of all schedules, suspend reads including
 * only the enabled ones, save, delete, and toggling the enabled flag by id.
 */
package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.Schedule
import kotlinx.coroutines.flow.Flow

interface ScheduleRepository {
    fun getAllSchedulesFlow(): Flow<List<Schedule>>
    suspend fun getScheduleById(id: Long): Schedule?
    suspend fun getEnabledSchedules(): List<Schedule>
    suspend fun saveSchedule(schedule: Schedule): Long
    suspend fun deleteSchedule(schedule: Schedule)
    suspend fun setScheduleEnabled(id: Long, isEnabled: Boolean)
}
