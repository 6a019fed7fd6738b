// Stand-in for the data-grid API's table view of a result: a Swing table.
package com.intellij.database.run.ui.table

import javax.swing.JTable

open class TableResultView : JTable()
