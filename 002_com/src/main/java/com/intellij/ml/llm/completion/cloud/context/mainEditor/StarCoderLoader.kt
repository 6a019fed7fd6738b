/*
 * Loads StarCoder data from classpath resources resolved against the encoder class; bytes and text
 * both read through stream.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootStreamDataLoader
import java.io.InputStream

internal object StarCoderLoader : RootStreamDataLoader {
  override fun stream(path: DataLoader.Path): InputStream =
    StarCoderTextEncoder::class.java.getResourceAsStream(path.toAbsolutePath())!!

  override suspend fun bytes(path: DataLoader.Path): ByteArray = stream(path).readBytes()

  override suspend fun text(path: DataLoader.Path): String = bytes(path).toString(Charsets.UTF_8)
}
