package com.jetbrains.rdserver.fileEditors

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile

internal val LOG = Logger.getInstance("#com.jetbrains.rdserver.fileEditors")

/** Tells [session]'s client that [file] cannot be opened, and why when [reason] is given. */
internal fun showUnableToOpenFileNotification(session: ClientProjectSession, file: VirtualFile, reason: String? = null) =
  Notification("Split Mode Backend", listOfNotNull(file.presentableUrl, reason).joinToString(": "), NotificationType.WARNING).notify(session.project)

/** Keeps [value] under [key] on this editor: in its user data where it holds some, else on its component. */
internal fun <T> FileEditor.putUserData(key: Key<T>, value: T?) =
  (this as? UserDataHolder)?.putUserData(key, value) ?: component.putClientProperty(key, value)
