/*
 * Connects the platform's accessibility events to the app's container. Nothing else reaches this
 * class: each event is looked up through ServiceLocator and handed on.
 */
package com.talvavo.app.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import com.talvavo.app.core.di.ServiceLocator

/**
 * Hands each window change (the package now in the foreground) to ForegroundAppMonitor, which
 * passes it to the intervention controller. Configured by res/xml/accessibility_service_config.xml.
 */
class AegisAccessibilityService : AccessibilityService() {

    override fun onCreate() {
        super.onCreate()
        // The system may restart the process for this service alone: building the session manager
        // runs its restore, so a running session's blocking, ticker and timer service come back.
        ServiceLocator.getContainer(this).focusSessionManager
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Clicks, scrolls and other event types are ignored. Only a window state change counts as
        // a switch of foreground app.
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        // An event with no package name is dropped before the monitor sees it.
        val packageName = event.packageName?.toString() ?: return
        ServiceLocator.getContainer(this).foregroundAppMonitor.onAccessibilityEvent(packageName)
    }

    override fun onInterrupt() = Unit
}
