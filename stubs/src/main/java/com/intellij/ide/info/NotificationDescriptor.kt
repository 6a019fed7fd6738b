// Stand-in for the host platform's description of an in-product notification read from its XML.
package com.intellij.ide.info

abstract class NotificationDescriptor
