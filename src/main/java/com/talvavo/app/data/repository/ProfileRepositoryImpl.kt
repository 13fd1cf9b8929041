/*
 * Adapts the focus-profile DAO to the domain ProfileRepository. Entities coming out of the DAO are
 * converted to FocusProfile, and profiles going in are converted back to entities; the DAO holds
 * all the state.
 */
package com.talvavo.app.data.repository

import com.talvavo.app.data.local.dao.FocusProfileDao
import com.talvavo.app.data.local.entity.FocusProfileEntity
import com.talvavo.app.domain.model.FocusProfile
import com.talvavo.app.domain.repository.ProfileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProfileRepositoryImpl(
    private val profileDao: FocusProfileDao
) : ProfileRepository {

    /**
     * The conversion runs again on each list the DAO flow emits, and only while the flow is being
     * collected.
     */
    override fun getAllProfilesFlow(): Flow<List<FocusProfile>> =
        profileDao.getAllProfilesFlow().map { list -> list.map { it.toDomain() } }

    override suspend fun getAllProfiles(): List<FocusProfile> =
        profileDao.getAllProfiles().map { it.toDomain() }

    override suspend fun getProfileById(id: Long): FocusProfile? =
        profileDao.getProfileById(id)?.toDomain()

    override suspend fun saveProfile(profile: FocusProfile): Long =
        profileDao.insertProfile(FocusProfileEntity.fromDomain(profile))

    /**
     * The entity is rebuilt from the domain object, so the DAO sees only what FocusProfile's
     * fields carry.
     */
    override suspend fun deleteProfile(profile: FocusProfile) =
        profileDao.deleteProfile(FocusProfileEntity.fromDomain(profile))
}
