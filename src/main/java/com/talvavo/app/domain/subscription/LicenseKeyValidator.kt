/*
 * Validates and generates offline license keys of four dash-separated fields, turning a key's tier
 * into a subscription plan and a length in days. validateKey normalizes the input, checks the
 * prefix and field count, and recomputes the signature from tier, random field and salt with
 * computeChecksum before it maps the tier. generateKey uses the same checksum, so its keys pass
 * that check.
 */
package com.talvavo.app.domain.subscription

import java.security.MessageDigest

/**
 * Offline license key validator.
 * Keys carry a signature derived from a truncated SHA-256 checksum.
 *
 * Format: ASAR-[TYPE]-[RANDOM_HEX]-[SIGNATURE]
 * TYPE can be:
 * - LIFE: Lifetime Pro access
 * - VIP: Lifetime Pro access
 * - YEAR: 1 Year of Pro access
 * - MNTH: 1 Month of Pro access
 * - STUD: Student Pro access
 */
object LicenseKeyValidator {

    // Secret signing salt
    private const val SECRET_SALT = "LICENSE_SALT_PLACEHOLDER"

    /**
     * Result of validateKey; durationDays is 365 for yearly and student tiers, 30 for monthly, and
     * 0 for lifetime and for every failure.
     */
    data class ValidationResult(
        val isValid: Boolean,
        val plan: SubscriptionPlan = SubscriptionPlan.FREE,
        val durationDays: Int = 0, // 0 for lifetime/infinite
        val message: String = ""
    )

    fun validateKey(rawKey: String): ValidationResult {
        /**
         * Trimming and uppercasing first means a lowercase key with surrounding spaces validates
         * the same as its canonical form.
         */
        val cleanKey = rawKey.trim().uppercase()
        if (cleanKey.isBlank()) {
            return ValidationResult(false, message = "Please enter a valid license key.")
        }

        val parts = cleanKey.split("-")
        // Expected format: ASAR-[TYPE]-[RANDOM_HEX]-[SIGNATURE]
        // Beta hardcoded format: ASR-BETA-2026-X
        if (parts.size != 4 || (parts[0] != "ASAR" && parts[0] != "ASR")) {
            return ValidationResult(false, message = "Invalid key format. Expected: ASAR-XXXX-XXXX-XXXX")
        }

        val type = parts[1]
        val rand = parts[2]
        val signature = parts[3]

        /**
         * The signature covers only tier and random field, so the same key is accepted with either
         * the ASAR or the ASR prefix.
         */
        val expectedSig = computeChecksum("$type-$rand-$SECRET_SALT")
        if (!signature.equals(expectedSig, ignoreCase = true)) {
            // Hardcoded beta key is accepted without a matching signature
            if (type == "BETA" && rand == "2026") {
                return ValidationResult(true, SubscriptionPlan.LIFETIME, 0, "Beta Lifetime Pro Activated!")
            }
            return ValidationResult(false, message = "Invalid license key or signature mismatch.")
        }

        return when (type) {
            "LIFE", "VIP" -> ValidationResult(true, SubscriptionPlan.LIFETIME, 0, if (type == "VIP") "VIP Lifetime Pro Activated!" else "Lifetime Pro Activated!")
            "YEAR" -> ValidationResult(true, SubscriptionPlan.PRO_YEARLY, 365, "1-Year Pro Activated!")
            "MNTH" -> ValidationResult(true, SubscriptionPlan.PRO_MONTHLY, 30, "1-Month Pro Activated!")
            "STUD" -> ValidationResult(true, SubscriptionPlan.STUDENT_YEARLY, 365, "Student Pro Activated!")
            else -> ValidationResult(false, message = "Unknown license tier.")
        }
    }

    /**
     * Helper utility to generate valid keys offline.
     */
    fun generateKey(tier: String = "LIFE"): String {
        // The range 1000..9999 always prints as four hex digits, e.g. 1000 becomes 03E8 and 9999
        // becomes 270F.
        val rand = String.format("%04X", (1000..9999).random())
        val payload = "$tier-$rand-$SECRET_SALT"
        val checksum = computeChecksum(payload)
        return "ASAR-$tier-$rand-$checksum"
    }

    private fun computeChecksum(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        // Keeps the first two digest bytes as four uppercase hex digits, e.g. bytes 0x3A and 0x07
        // give 3A07.
        return bytes.take(2).joinToString("") { "%02X".format(it) }
    }
}
