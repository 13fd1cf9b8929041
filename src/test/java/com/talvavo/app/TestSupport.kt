/*
 * Shared test scaffolding. FreshAppRule uses reflection to reset the ServiceLocator container and
 * the AegisDatabase singleton before each test. The `texts` extension collects every text in a
 * semantics subtree, depth-first, so tests can match labels against the values that follow them.
 */
package com.talvavo.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.talvavo.app.core.di.ServiceLocator
import com.talvavo.app.data.local.AegisDatabase
import org.junit.rules.ExternalResource

/**
 * ServiceLocator's container and AegisDatabase.INSTANCE are JVM-wide singletons that outlive one
 * test's application: each test starts with both cleared, so it gets its own database.
 */
class FreshAppRule : ExternalResource() {
    override fun before() {
        // With the container gone, the next getContainer call builds a fresh one.
        ServiceLocator::class.java.getDeclaredField("container").apply { isAccessible = true }.set(ServiceLocator, null)
        val instance = AegisDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as AegisDatabase?)?.close()
        instance.set(null, null)
    }
}

/** Every text on screen, in layout order. */
fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }
