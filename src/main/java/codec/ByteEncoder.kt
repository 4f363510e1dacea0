/*
 * Turns a string into one byte per character: subclasses map each char through encodeChar after an
 * optional preprocess step, and any exception yields an empty array.
 */
package codec

abstract class ByteEncoder {
    open fun preprocess(`in`: String): String {
        return `in`
    }

    abstract fun encodeChar(c: Char): Byte
    fun encode(`in`: String): ByteArray {
        val `in` = preprocess(`in`)
        return try {
            val out = ByteArray(`in`.length)
            var i = -1
            for (c in `in`.toCharArray()) out[0 + ++i] = encodeChar(c)
            out
        } catch (e: Exception) {
            e.printStackTrace()
            ByteArray(0)
        }
    }
}
