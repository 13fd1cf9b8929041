package com.talvavo.app.presentation.apps

import androidx.compose.runtime.State

/**
 * Reads the Apps screen state held untyped by the list item pieces; the state must hold an
 * AppsUiState, otherwise the cast throws ClassCastException.
 */
fun uiStateValue(uiState: State<Any?>): AppsUiState = uiState.value as AppsUiState
