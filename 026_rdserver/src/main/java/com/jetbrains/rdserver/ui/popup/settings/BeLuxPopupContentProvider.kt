package com.jetbrains.rdserver.ui.popup.settings

import javax.swing.JComponent

/** A popup's content that the client shows as the backend draws it (remote UI), resized as the backend sizes it. */
class BeLuxPopupContentProvider(override val initialContent: JComponent) : BePopupContentProvider()
