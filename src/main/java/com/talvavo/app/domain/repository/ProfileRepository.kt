/*
 * Declares persistence for focus profiles: a Flow of all profiles for observers, suspend one-shot
 * reads including a nullable lookup by id, and save and delete.
 */
package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.FocusProfile
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    fun getAllProfilesFlow(): Flow<List<FocusProfile>>
    suspend fun getProfileById(id: Long): FocusProfile?
    suspend fun getAllProfiles(): List<FocusProfile>
    suspend fun saveProfile(profile: FocusProfile): Long
    suspend fun deleteProfile(profile: FocusProfile)
}
