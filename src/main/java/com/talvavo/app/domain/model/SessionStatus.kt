/*
 * The four values a FocusSession's status field can hold.
 */
package com.talvavo.app.domain.model

enum class SessionStatus { ACTIVE, COMPLETED, CANCELLED, EMERGENCY_EXITED }
