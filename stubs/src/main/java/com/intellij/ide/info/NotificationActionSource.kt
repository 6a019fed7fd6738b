// Stand-in for the host platform's source of a notification's action.
package com.intellij.ide.info

interface NotificationActionSource
