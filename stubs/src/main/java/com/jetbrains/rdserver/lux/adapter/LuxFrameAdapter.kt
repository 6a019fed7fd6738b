// Stand-in for the backend's remote-UI adapter of a frame.
package com.jetbrains.rdserver.lux.adapter

import java.awt.Frame

class LuxFrameAdapter(frame: Frame) : LuxComponentAdapter(frame)
