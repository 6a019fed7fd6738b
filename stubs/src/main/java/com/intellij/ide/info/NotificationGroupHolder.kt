// Stand-in for the host platform's holder of a notification group.
package com.intellij.ide.info

abstract class NotificationGroupHolder
