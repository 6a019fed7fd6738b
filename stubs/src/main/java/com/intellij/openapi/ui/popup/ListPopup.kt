// Stand-in for the host platform's popup that shows a list.
package com.intellij.openapi.ui.popup

interface ListPopup : JBPopup
