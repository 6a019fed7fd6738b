package com.jetbrains.rd.ide.model

/**
 * One image file of an icon: its name and its bytes.
 */
class IconSource (
    val name: String,
    val data: ByteArray
) {
    /**
     * Compares bytes by content, since array equals compares identity; hashCode follows the same
     * rule.
     */
    override fun equals(other: Any?) = other is IconSource && name == other.name && data.contentEquals(other.data)
    override fun hashCode() = name.hashCode() * 31 + data.contentHashCode()
    override fun toString() = "IconSource ($name, ${data.size} bytes)"
}
