/*
 * Builds a DataEnsemblePojo for a numbered scene from JSON instructions in the app assets, then
 * applies per-scene values kept in the database from AppDatabase. The stored values are butterfly
 * settings, flower speed and petal presence. getEncryptedData reads a packed asset through
 * PacketStorage and writes missing flower and petal values back from the packaged ones.
 * getNotEncryptedData reads plain JSON and only reads the database. Both methods are synchronized
 * on the instance.
 */
package com.sytenia.butterflies.live.wallpaper.decoders

import android.content.Context

import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.sytenia.butterflies.live.wallpaper.decoders.room.ButterflyDao
import com.sytenia.butterflies.live.wallpaper.decoders.room.FlowersDao
import com.sytenia.butterflies.live.wallpaper.decoders.room.PetalsDao

import com.google.gson.Gson
import com.google.gson.JsonParser

import app.wallpaper.PacketStorage

class DecryptButterfly {
	@Synchronized fun getEncryptedData(cc: Context, dirnum: Int): DataEnsemblePojo {
		val ps = PacketStorage()
		// The asset path is dataimages/ followed by the scene number, for example dataimages/3. A
		// null result makes the !! on the next line throw.
		val packetImages = ps.readImages(cc.assets.open("dataimages/$dirnum"))
		val mapper = Gson()
		val tmpDataInstructions = mapper.fromJson(JsonParser.parseString(packetImages!!.instructions).asJsonObject, DataEnsemblePojo::class.java)
		// Instructions stored in DB override the packaged ones
		val butterflyDao: ButterflyDao = AppDatabase.getDatabase(cc).butterflyDao()
		val flowersDao: FlowersDao = AppDatabase.getDatabase(cc).flowersDao()
		val petalsDao: PetalsDao = AppDatabase.getDatabase(cc).petalsDao()
		val bfInstructionsDB = butterflyDao.getButterflyData(dirnum)

		// A stored butterfly JSON string replaces the whole packaged ButterflyPojo, not single
		// fields.
		if (bfInstructionsDB != null) {
			tmpDataInstructions.butterfly = null
			tmpDataInstructions.butterfly = mapper.fromJson(bfInstructionsDB, DataEnsemblePojo.ButterflyPojo::class.java)
		}

		val fwInstructionsDB = flowersDao.getFlowerSpeed(dirnum)
		// With no stored speed and flowers present, the packaged fwSpeed is saved so later loads
		// read it back.
		if (fwInstructionsDB == null) {
			// flower speed is not in db
			if (tmpDataInstructions.flowers.presence) {
				// flowers are present, store it in db
				flowersDao.storeFlowerSpeed(dirnum, tmpDataInstructions.flowers.fwSpeed!!)
			}
		} else {
			// flower speed IS in db
			tmpDataInstructions.flowers.fwSpeed = fwInstructionsDB
		}

		val ptInstructionsDB = petalsDao.getPetalsPresence(dirnum)

		// The packaged presenceVar is saved only when petals.presence is true. A stored value
		// always replaces presenceVar.
		if (ptInstructionsDB == null) {
			// petals presence is not in DB
			if (tmpDataInstructions.petals.presence) {
				// petals are present, store it in db
				petalsDao.storePetalPresence(dirnum, tmpDataInstructions.petals.presenceVar)
			}
		} else {
			// petals presence IS in db
			tmpDataInstructions.petals.presenceVar = ptInstructionsDB
		}
		// This is set after parsing so callers get the image packet together with the settings.
		tmpDataInstructions.dataImages = packetImages

		return tmpDataInstructions
	}

	/**
	 * Reads JSON from the asset named by the scene number plus /inst.txt. Unlike getEncryptedData,
	 * it never writes to the database and leaves dataImages as parsed.
	 */
	@Synchronized fun getNotEncryptedData(cc: Context, dirnum: Int): DataEnsemblePojo {
		val mapper = Gson()
		val inputStream = cc.assets.open("$dirnum/inst.txt")
		val tmpDataInstructions: DataEnsemblePojo? = mapper.fromJson(JsonParser.parseString(inputStream.bufferedReader().use { it.readText() }).asJsonObject, DataEnsemblePojo::class.java)

		// Instructions stored in DB override the packaged ones
		val butterflyDao: ButterflyDao = AppDatabase.getDatabase(cc).butterflyDao()
		val flowersDao: FlowersDao = AppDatabase.getDatabase(cc).flowersDao()
		val petalsDao: PetalsDao = AppDatabase.getDatabase(cc).petalsDao()

		val bfInstructionsDB = butterflyDao.getButterflyData(dirnum)
		if (bfInstructionsDB != null) {
			tmpDataInstructions!!.butterfly = null
			tmpDataInstructions.butterfly = mapper.fromJson(bfInstructionsDB, DataEnsemblePojo.ButterflyPojo::class.java)
		}

		val fwInstructionsDB = flowersDao.getFlowerSpeed(dirnum)
		if (fwInstructionsDB != null)
			tmpDataInstructions!!.flowers.fwSpeed = fwInstructionsDB

		// Petal presence is looked up only when the packaged petals.presence is true, so a stored
		// value is ignored otherwise.
		if (tmpDataInstructions!!.petals.presence) {
			val ptInstructionsDB = petalsDao.getPetalsPresence(dirnum)
			if (ptInstructionsDB != null)
				tmpDataInstructions.petals.presenceVar = ptInstructionsDB
		}

		return tmpDataInstructions
	}
}
