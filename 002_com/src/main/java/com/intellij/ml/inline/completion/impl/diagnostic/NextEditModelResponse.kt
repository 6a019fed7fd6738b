/*
 * Session payload holding the generation text received as the model response.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class NextEditModelResponse(val generation: String) : NextEditSessionMessagePayload
