package util

import android.content.res.Resources
import java.io.DataInputStream
import java.io.InputStream

/** Reads exactly length bytes, or throws EOFException when the stream ends first. */
fun readBytesExactly(input: InputStream, length: Int): ByteArray =
    ByteArray(length).also { DataInputStream(input).readFully(it) }

/** The sum of the given dimension resources, in dp. */
fun resourceIdsToDp(resourceIds: List<Int>, resources: Resources): Float =
    resourceIds.sumOf { resources.getDimension(it).toDouble() }.toFloat() / resources.displayMetrics.density
