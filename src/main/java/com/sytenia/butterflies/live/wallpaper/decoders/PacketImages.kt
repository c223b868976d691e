/*
 * Serializable packet of a picture, optional images, their atlas and the instruction JSON.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

import java.io.Serializable

class PacketImages (
	val pic: ByteArray,
	val images: ByteArray?,
	val imagesAtlas: String?,
	val instructions: String
) : Serializable
