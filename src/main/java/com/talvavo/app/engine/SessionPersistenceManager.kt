/*
 * Restores any active focus session at launch by running the restore use case on the IO
 * dispatcher, returning whatever session it yields, possibly null.
 */
package com.talvavo.app.engine

import com.talvavo.app.domain.model.FocusSession
import com.talvavo.app.domain.usecase.RestoreActiveSessionUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionPersistenceManager(
    private val restoreActiveSessionUseCase: RestoreActiveSessionUseCase
) {
    suspend fun restoreActiveSessionOnLaunch(): FocusSession? {
        return withContext(Dispatchers.IO) {
            restoreActiveSessionUseCase()
        }
    }
}
