package com.talvavo.app.service.receiver

import android.app.admin.DeviceAdminReceiver

/**
 * Device admin component that Focus, Settings and Onboarding ask the user to activate
 * (anti-uninstall protection during strict sessions). Being an active admin is all the app uses;
 * it calls no DevicePolicyManager policy, so res/xml/device_admin.xml requests none.
 */
class AegisDeviceAdminReceiver : DeviceAdminReceiver()
