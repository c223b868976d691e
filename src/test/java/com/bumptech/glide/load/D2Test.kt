package com.bumptech.glide.load

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class D2Test {
    private val parsers = listOf<ImageHeaderParser>(DefaultImageHeaderParser())

    @Test
    fun readsTheTypeFromAnImageHeader() {
        val png = ByteArray(32).also { byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A).copyInto(it) }
        val stream = ByteArrayInputStream(png)
        assertEquals(ImageHeaderParser.ImageType.PNG, d_2.e(parsers, stream, LruArrayPool()))
        assertEquals(0x89, stream.read())
        val jpeg = ByteBuffer.wrap(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()))
        assertEquals(ImageHeaderParser.ImageType.JPEG, d_2.f(parsers, jpeg))
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, d_2.e(parsers, null, LruArrayPool()))
    }
}
