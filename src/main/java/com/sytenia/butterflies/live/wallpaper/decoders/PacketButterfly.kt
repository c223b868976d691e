/*
 * Serializable holder for optional PNG bytes and accompanying atlas text.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

import java.io.Serializable

class PacketButterfly (
	var png: ByteArray?,
	var atlas: String?
) : Serializable
