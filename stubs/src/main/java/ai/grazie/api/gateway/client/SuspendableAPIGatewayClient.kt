// Stand-in for the AI gateway client: tasks, chat and completion by model, text completion; all answered by the
// plain model of GatewayModel.
package ai.grazie.api.gateway.client

class SuspendableAPIGatewayClient {
  fun tasksWithStreamData(): TasksWithStreamDataAPI = TasksWithStreamDataAPI()
  fun llm(): LLMAPI = LLMAPI()
  fun trf(): TrfAPI = TrfAPI()
}
