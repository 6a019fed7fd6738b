// Stand-in for the host platform's settings migration: whether AI was turned off in the settings the IDE migrated
// from, kept as a property of the properties store.
package com.intellij.openapi.application.migrations

import com.intellij.ide.util.PropertiesComponent

fun isAIDisabledBeforeMigrated(): Boolean = PropertiesComponent.getInstance().getBoolean("ai.disabled.before.migration", false)
