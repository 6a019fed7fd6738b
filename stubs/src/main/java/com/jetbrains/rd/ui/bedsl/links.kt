// Stand-in for the remote-development UI builder's links: to a URL (opened in the browser) or running an action.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Desktop
import java.net.URI

fun String.link(lifetime: Lifetime, url: String): BeLink = BeLink(this) { Desktop.getDesktop().browse(URI(url)) }

fun String.link(lifetime: Lifetime, action: () -> Unit): BeLink = BeLink(this, action)
