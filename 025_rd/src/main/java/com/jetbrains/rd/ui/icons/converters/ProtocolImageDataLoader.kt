package com.jetbrains.rd.ui.icons.converters

import com.intellij.ui.icons.ImageDataLoader
import com.jetbrains.rd.ide.model.ImageIconModel
import java.awt.Image
import java.io.ByteArrayInputStream
import java.net.URL
import javax.imageio.ImageIO

/**
 * Loads an icon's image from the files its model carries: the one named like the model's path, else the first;
 * when none can be decoded, from the loader the local icon had.
 */
class ProtocolImageDataLoader(private val model: ImageIconModel, private val originalLoader: ImageDataLoader?) : ImageDataLoader {
    override val path: String get() = model.wrapper.path
    override val url: URL? get() = originalLoader?.url

    override fun loadImage(): Image? {
        val sources = model.wrapper.sources
        // For path "icons/x.png" the source named "x.png" is taken; with no such name, the first
        // source is used.
        val source = sources.firstOrNull { it.name == path.substringAfterLast('/') } ?: sources.firstOrNull()
        // ImageIO gives null for bytes it cannot decode, and then the original loader, if any, is
        // tried.
        return source?.let { ImageIO.read(ByteArrayInputStream(it.data)) } ?: originalLoader?.loadImage()
    }
}
