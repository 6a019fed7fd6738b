package com.intellij.cwm.plugin.permissions

/** What a client may do in the shared project. */
data class ClientPermissionModel(val canEditFiles: Boolean, val canRunAnything: Boolean)
