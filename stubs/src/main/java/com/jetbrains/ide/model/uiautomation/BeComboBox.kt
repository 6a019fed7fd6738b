// Stand-in for the remote-development UI model of a combo box: the selected value, the values, and how each is shown.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

class BeComboBox<T>(val selected: IProperty<T>, val values: List<T>, val render: (T) -> BeControl) : BeControl()
