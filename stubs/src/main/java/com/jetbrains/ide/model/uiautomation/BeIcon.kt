// Stand-in for the remote-development UI model of an icon.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import javax.swing.Icon

class BeIcon(val icon: IProperty<Icon>) : BeControl()
