/*
 * Wraps the schedule DAO as the domain ScheduleRepository. Reads map entities to Schedule, and
 * saves and deletes map Schedule back to entities; the DAO holds all the state.
 */
package com.talvavo.app.data.repository

import com.talvavo.app.data.local.dao.ScheduleDao
import com.talvavo.app.data.local.entity.ScheduleEntity
import com.talvavo.app.domain.model.Schedule
import com.talvavo.app.domain.repository.ScheduleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ScheduleRepositoryImpl(
    private val scheduleDao: ScheduleDao
) : ScheduleRepository {

    override fun getAllSchedulesFlow(): Flow<List<Schedule>> =
        scheduleDao.getAllSchedulesFlow().map { list -> list.map { it.toDomain() } }

    override suspend fun getEnabledSchedules(): List<Schedule> =
        scheduleDao.getEnabledSchedules().map { it.toDomain() }

    /**
     * If the DAO returns null for the id, null is passed straight through.
     */
    override suspend fun getScheduleById(id: Long): Schedule? =
        scheduleDao.getScheduleById(id)?.toDomain()

    override suspend fun saveSchedule(schedule: Schedule): Long =
        scheduleDao.insertSchedule(ScheduleEntity.fromDomain(schedule))

    /**
     * Changes the flag by id alone, so it neither loads nor converts a Schedule.
     */
    override suspend fun setScheduleEnabled(id: Long, isEnabled: Boolean) =
        scheduleDao.setScheduleEnabled(id, isEnabled)

    /**
     * The entity is rebuilt from the domain object, so the DAO sees only what Schedule's fields
     * carry.
     */
    override suspend fun deleteSchedule(schedule: Schedule) =
        scheduleDao.deleteSchedule(ScheduleEntity.fromDomain(schedule))
}
