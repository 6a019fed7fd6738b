// Stand-in for the host platform's tabs of an editor window.
package com.intellij.ui.tabs.impl

class JBEditorTabs : JBTabsImpl()
