// Stand-in for the host platform's Swing frame of a project window.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.IdeFrame
import javax.swing.JFrame

class IdeFrameImpl : JFrame(), IdeFrame
