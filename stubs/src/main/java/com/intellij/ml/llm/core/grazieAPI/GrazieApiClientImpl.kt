// Stand-in for the AI plugin's factory of AI gateway clients (see SuspendableAPIGatewayClient).
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import com.intellij.openapi.project.Project

object GrazieApiClientImpl {
  suspend fun grazieClient(project: Project, reusable: Boolean = false, completion: Boolean = false): SuspendableAPIGatewayClient =
    SuspendableAPIGatewayClient()
}
