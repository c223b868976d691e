/*
 * Holds one scene's settings, which DecryptButterfly parses from JSON instructions with Gson. The
 * scene has camera, butterfly, flower and petal groups. The var fields are the ones filled or
 * overridden after parsing: dataImages gets the packet, butterfly is replaced by stored JSON, and
 * flowers.fwSpeed and petals.presenceVar take stored values.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

data class DataEnsemblePojo (
	var dataImages: PacketImages?,
	var id: Int,
	val camera: CameraPojo,
	var butterfly: ButterflyPojo?,
	var flowers: FlowersPojo,
	var petals: PetalsPojo
) {
	class CameraPojo(
		val camPosY: Float,
		val camPosZ: Float,
		val camVerticalTransl: Float,
		val camNear: Float,
		val camFar: Float,
		val camLookAt: FloatArray,
		val camAngleWide: Float
	)
	/**
	 * The flower array fields are nullable, but fwSpeed must be set when presence is true, because
	 * getEncryptedData dereferences it with !! then.
	 */
	class FlowersPojo(
		var presence: Boolean,
		val fwInitRot: FloatArray?,
		val fwInitVarRot: FloatArray?,
		var fwSpeed: Float?,
		val fwCoords: Array<FloatArray>?,
		val fwMapToCoords: IntArray?,
		val fwHeights: FloatArray?
	)
	class ButterflyPojo(
		var bfChosen: ArrayList<Int>,
		var bfQuantity: ArrayList<Int>,
		var bfSize: ArrayList<Float>,
		val bfRange: Float,
		val bfAmbientLight: FloatArray,
		val bfDirLight: Float,
		val bfSpeed: Float
	)
	/**
	 * presence controls whether petals exist at all, while presenceVar is the value stored and
	 * overridden per scene.
	 */
	class PetalsPojo(
		val presence: Boolean,
		var presenceVar: Boolean,
		val nrPetalTextures: Int,
		val fallingLine: Float,
		val petalSize: Float,
		val petalIntensity: Int
	)
}
