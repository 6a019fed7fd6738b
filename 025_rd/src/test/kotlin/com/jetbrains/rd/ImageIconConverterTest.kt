/*
 * Checks ImageIconConverter both through a RemoteClient and directly. A path-loaded icon becomes a
 * model carrying its path and image files, and converts back at the same size. Models are cached
 * per icon. Scale and colour filter live on the model rather than on the shared wrapper.
 * Undecodable image data yields an empty icon instead of an error.
 */
package com.jetbrains.rd

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.util.IconUtil
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.client.RemoteClient
import com.jetbrains.rd.ide.model.IconSource
import com.jetbrains.rd.ide.model.ImageIconInternWrapper
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rd.ui.icons.converters.ImageIconConverter
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Color

class ImageIconConverterTest {
    private val converter = ImageIconConverter()
    private val icon = IconLoader.findIcon("/icons/rd-sample.png", AllIcons::class.java, false, false) as CachedImageIcon

    @Test
    fun iconToModelAndBackThroughTheClient() {
        val client = RemoteClient(LifetimeDefinition(), Protocol("test"))
        val model = client.iconModel(icon) as ImageIconModel
        assertEquals("/icons/rd-sample.png", model.wrapper.path)
        // The dark variant is listed before the plain file, but ProtocolImageDataLoader picks the
        // source named like the path's last segment, which is rd-sample.png, so list order does
        // not decide which image is drawn.
        assertEquals(listOf("rd-sample_dark.png", "rd-sample.png"), model.wrapper.sources.map { it.name })
        val back = client.iconReceived(model)!!
        assertEquals(16 to 16, back.iconWidth to back.iconHeight)
    }

    @Test
    fun scaleAndFilterGoBesideTheCachedWrapper() {
        val registry = ProtocolIconRegistry()
        val plain = converter.createModel(icon, registry) as ImageIconModel
        // The registry returns the model it made before for the same icon instance.
        assertSame(plain, converter.createModel(icon, registry))
        val colored = IconUtil.colorize(icon.scale(2f), Color.BLUE, true) as CachedImageIcon
        val model = converter.createModel(colored, registry) as ImageIconModel
        // The scaled, colorized icon gets its own wrapper identity, while the scale of 2 and the
        // blue filter are stored on the model.
        assertNotEquals(plain.wrapper.identity, model.wrapper.identity)
        assertEquals(2f, model.initialScale)
        assertEquals(Color.BLUE.rgb, model.colorFilter!!.color)
        assertTrue(model.colorFilter!!.keepGray)
        // Built in a fresh registry, the 16-pixel icon at scale 2 comes out 32 wide.
        assertEquals(32, converter.createIcon(model, ProtocolIconRegistry()).iconWidth)

        val broken = ImageIconModel(ImageIconInternWrapper(9, "icons/none.png", 0, listOf(IconSource("none.png", byteArrayOf(1)))))
        // The single byte is not an image, so the icon comes out 0 wide rather than the call
        // failing.
        assertEquals(0, converter.createIcon(broken, registry).iconWidth)
    }
}
