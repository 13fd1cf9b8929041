/*
 * Two session modes, and FocusSession treats STRICT as strict mode.
 */
package com.talvavo.app.domain.model

enum class SessionMode { NORMAL, STRICT }
