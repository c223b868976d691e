/*
 * Holds a notification's type text, optional new picture ids and optional message.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

class DataNotification (
	val type: String,
	val newPicsId: IntArray?,
	val message: String?
)
