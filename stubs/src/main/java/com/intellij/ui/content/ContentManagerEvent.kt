// Stand-in for the host platform's event of a content manager: the content added or removed.
package com.intellij.ui.content

class ContentManagerEvent(val source: ContentManager, val content: Content)
