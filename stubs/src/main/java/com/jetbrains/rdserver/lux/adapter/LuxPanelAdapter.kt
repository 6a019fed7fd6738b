// Stand-in for the backend's remote-UI adapter of a window that hosts a panel moved out of its place.
package com.jetbrains.rdserver.lux.adapter

import java.awt.Window

class LuxPanelAdapter(window: Window) : LuxComponentAdapter(window)
