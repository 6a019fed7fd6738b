// Stand-in for the host platform's choice whether a popup stays open after one of its actions is performed.
package com.intellij.openapi.actionSystem

enum class KeepPopupOnPerform { Never, IfRequested, IfPreferred, Always }
