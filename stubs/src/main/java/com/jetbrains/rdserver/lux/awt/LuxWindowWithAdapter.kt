// Stand-in for the backend's window that remote UI shows through an adapter.
package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter

interface LuxWindowWithAdapter {
  val adapter: LuxPanelAdapter
}
