/*
 * Turns the test selected in a run console into an action timestamp model by pairing the execution
 * id from the data context with the decoded location URL of the selected SM test proxy; if any of
 * the three is missing, it returns null and no model is made.
 */
package com.intellij.platform.execution.frontend.split.tests

import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.platform.execution.frontend.split.getExecutionId
import com.intellij.remoteDev.tests.sm.SMTestFrameworkProtocolUtil
import com.jetbrains.codeWithMe.model.TestSelectionModel
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

class ThinClientTestConsoleTimestampDataProvider : ActionTimestampModelProvider {

  override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
    val executionId = dataContext.getExecutionId() ?: return null
    // test proxy is required to extract the URL
    val selectedProxy = AbstractTestProxy.DATA_KEY.getData(dataContext) as? SMTestProxy ?: return null
    // A location URL that cannot be decoded drops the whole model rather than sending a selection
    // without a URL.
    val url = SMTestFrameworkProtocolUtil.decodeLocationUrl(selectedProxy.locationUrl) ?: return null
    return TestSelectionModel(executionId, url)
  }
}
