package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

/**
 * A part of a remote-UI window that the other side shows as a control model instead of as painted pixels.
 */
class LxLocalBeControl(val control: BeControl)
