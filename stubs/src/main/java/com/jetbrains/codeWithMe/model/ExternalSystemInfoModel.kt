// Stand-in for the remote-development model of an external build-system run: its task names and task id.
package com.jetbrains.codeWithMe.model

class ExternalSystemInfoModel(val taskNames: List<String>, val taskId: ExternalSystemTaskIdModel)
