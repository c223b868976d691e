package app.player

import android.content.Context
import app.wallpaper.PacketStorage
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.sytenia.butterflies.live.wallpaper.decoders.room.AppDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.GdxRuntimeException
import java.io.File

/**
 * Loads the background picture, the images atlas and the butterfly atlases.
 */
class SpriteLoader(
    private val c: Context,
    private val data: DataEnsemblePojo,
    private val restoreFromDb: Boolean,
    private val onError: () -> Unit,
) {
    /**
     * Every packed file is written under this prefix, so the two modes keep their files apart.
     */
    private val folderPrefix = if (restoreFromDb) "lw" else "pv"

    // When the image data comes inside data.dataImages it is written to files before loading.
    private val usesPackedImages: Boolean = data.dataImages != null

    private val assets = if (usesPackedImages) AssetManager(LocalFileHandleResolver()) else AssetManager()
    private val decoder = PacketStorage()
    private var loadJob: Job? = null
    @Volatile
    private var filesQueued = false

    var butterflies: Array<TextureAtlas>? = null
        private set
    var background: Sprite? = null
        private set
    var images: TextureAtlas? = null
        private set
    /**
     * Throws at construction when data.butterfly is null.
     */
    private var chosenIds = data.butterfly!!.bfChosen
    // The ids whose atlases are queued, kept apart from chosenIds, which a new choice replaces
    // or changes in place before reloadButterflies runs.
    private var loadedIds = ArrayList(chosenIds)

    private val atlasPath = if (usesPackedImages) "images.atlas" else data.id.toString() + "/images.atlas"
    private val pngPath = if (usesPackedImages) "images.png" else data.id.toString() + "/images.png"
    private val backgroundPath = if (usesPackedImages) "back.jpg" else data.id.toString() + "/pic.jpg"
    /**
     * The images png and atlas are written and loaded only when flowers or petals are present.
     */
    private val hasExtras = data.flowers.presence || data.petals.presence

    init {
        if (usesPackedImages) loadEncrypted() else loadPlain()
    }

    /**
     * The image data arrives inside [data] and is saved to files before it is queued
     * in the asset manager.
     */
    private fun loadEncrypted() {
        loadJob = CoroutineScope(Dispatchers.Default).launch {
            if (data.dataImages != null) {
                // Cleared so tryFinish waits until the main-thread block below sets it again.
                filesQueued = false
                val dataImages = data.dataImages!!
                decoder.saveBitmap(
                    c,
                    dataImages.pic,
                    folderPrefix,
                    backgroundPath,
                    true
                )
                if (hasExtras) {
                    if (decoder.saveBitmap(
                            c,
                            dataImages.images!!,
                            folderPrefix,
                            pngPath
                        ) == null
                    )
                        cancelLoading()
                    if (decoder.writeText(
                            c,
                            dataImages.imagesAtlas!!,
                            folderPrefix,
                            atlasPath
                        ) == null
                    )
                        cancelLoading()
                    data.dataImages = null //We free the PNG and the Atlas
                }

                val packets = Array(chosenIds.size) {
                    // Each chosen id is read from the app asset "databutterflies/b<id>".
                    decoder.readButterfly(c.assets.open("databutterflies/b${chosenIds[it]}"))
                }

                packets.forEachIndexed { i, butterfly ->
                    if (decoder.saveBitmap(
                            c,
                            butterfly!!.png!!,
                            folderPrefix,
                            pngFileName(chosenIds[i])
                        ) == null
                    )
                        cancelLoading()
                    if (decoder.writeText(
                            c,
                            butterfly.atlas!!,
                            folderPrefix,
                            atlasFileName(chosenIds[i])
                        ) == null
                    )
                        cancelLoading()
                    //The image data is freed from memory at this point
                    butterfly.png = null
                    butterfly.atlas = null
                }

                // Queueing waits until every file above has been written, so the asset manager
                // never opens a file that is only partly written.
                launch(Dispatchers.Main) {
                    loadTexture(assets, inFolder(backgroundPath))
                    if (hasExtras)
                        assets.load(inFolder(atlasPath), TextureAtlas::class.java)

                    chosenIds.forEach {
                        assets.load(
                            inFolder(atlasFileName(it)),
                            TextureAtlas::class.java
                        )
                    }
                    filesQueued = true
                }
            } else
                cancelLoading()
        }
    }

    /**
     * The files are queued directly from their plain paths.
     */
    private fun loadPlain() {
        loadTexture(assets, backgroundPath)
        chosenIds.forEach { assets.load(atlasFileName(it), TextureAtlas::class.java) }
        if (hasExtras)
            assets.load(atlasPath, TextureAtlas::class.java)
        filesQueued = true
    }

    private fun loadTexture(assets: AssetManager, filename: String) {
        val param = TextureLoader.TextureParameter()
        param.minFilter =
            Texture.TextureFilter.Linear
        param.magFilter =
            Texture.TextureFilter.Linear
        // Queued with the param set above, unlike the atlases, which are queued without one.
        assets.load(
            filename,
            Texture::class.java,
            param
        )
    }

    /**
     * Returns true when the background texture, the images atlas or the first butterfly atlas
     * has a texture whose width is not above 1, or when the butterfly list is empty.
     */
    private fun hasBlankTextures(): Boolean {
        // background must already be set; finishLoad assigns it before calling this.
        val backgroundOk = background!!.texture.width > 1
        val imagesOk = if (images != null) images!!.textures.elementAt(0).width > 1 else true
        val butterfliesOk = if (butterflies != null)
            butterflies!!.isNotEmpty() && butterflies!![0].textures.elementAt(0).width > 1
        else
            true
        // True when any one check fails; each check needs a width above 1, and an empty butterfly
        // array also fails.
        return !backgroundOk || !imagesOk || !butterfliesOk
    }

    private fun inFolder(string: String): String {
        // For example, with restoreFromDb set and '/' as separator, "images.atlas" becomes
        // "lw/images.atlas"; plain paths are returned unchanged.
        return if (usesPackedImages) folderPrefix + File.separator + string else string
    }

    private fun atlasFileName(id: Int): String {
        // For example, id 3 gives "b3.atlas" in packed mode and "butterflies/b3.atlas" otherwise.
        return if (usesPackedImages) "b${id}.atlas" else "butterflies/b${id}.atlas"
    }

    private fun pngFileName(id: Int): String {
        return if (usesPackedImages) "b${id}.png" else "butterflies/b${id}.png"
    }

    /**
     * Called from both loadButterflies and releaseResources, so two calls never write the same
     * files at once.
     */
    @Synchronized
    private fun blankWrittenFiles() {
        // Rewrites each file the packed path wrote with saveBlankBitmap and writeAtlas: the
        // background, each chosen butterfly and, with extras, the images pair.
        if (usesPackedImages) {
            if (decoder.saveBlankBitmap(c, folderPrefix, backgroundPath, true) == null)
                cancelLoading()

            chosenIds.forEach {
                if (decoder.saveBlankBitmap(c, folderPrefix, pngFileName(it), false) == null)
                    cancelLoading()
                if (decoder.writeAtlas(
                        c,
                        folderPrefix,
                        pngFileName(it),
                        atlasFileName(it)
                    ) == null
                )
                    cancelLoading()
            }
            
            if (hasExtras) {
                if (decoder.saveBlankBitmap(c, folderPrefix, pngPath, true) == null)
                    cancelLoading()
                if (decoder.writeAtlas(c, folderPrefix, pngPath, atlasPath) == null)
                    cancelLoading()
            }
        }
    }

    private fun finishLoad() {
        background =
            Sprite(
                assets.get(
                    inFolder(backgroundPath),
                    Texture::class.java
                )
            )

        if (hasExtras)
            images =
                assets.get(inFolder(atlasPath), TextureAtlas::class.java)

        loadButterflies()

        if (hasBlankTextures())
            cancelLoading()
        // Runs after every texture has been taken from the asset manager.
        System.gc()
    }

    private fun cancelLoading() {
        // The release is posted to the main thread, so onError runs before releaseResources does.
        filesQueued = true
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Main) {
            releaseResources()
        }
        onError()
    }

    /**
     * Returns true once the assets have finished loading and the textures were taken
     * from the asset manager.
     */
    fun tryFinish(): Boolean {
        return try {
            // The flag doubles as a ready signal. It is cleared when a load or reload starts and
            // set only after every file has been queued, or by cancelLoading, so this never
            // finishes while files are still being written or queued.
            val isFinished = filesQueued && assets.update()
            if (isFinished)
                finishLoad()
            isFinished
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            cancelLoading()
            false
        }
    }

    /**
     * Unloads the current butterfly atlases and loads the chosen ones again, reading the
     * choice from the database first when [restoreFromDb] is set.
     */
    fun reloadButterflies(onFailure: () -> Unit) {
        try {
            if (restoreFromDb) {
                AppDatabase.getDatabase(c)
                    .butterflyDao()
                    .getButterflyData(data.id)?.let { s ->
                        data.butterfly =
                            com.google.gson.Gson().fromJson(s, DataEnsemblePojo.ButterflyPojo::class.java)
                        chosenIds = data.butterfly!!.bfChosen
                    }
            }

            //Unloads all previous butterflies
            for (id in loadedIds)
                if (assets.isLoaded(inFolder(atlasFileName(id))))
                    assets.unload(inFolder(atlasFileName(id)))
            loadedIds = ArrayList(chosenIds)

            // Dropped so no atlas unloaded above is still referenced while the new ones load.
            butterflies = null
            // Cleared so tryFinish waits until the new atlases are queued below.
            filesQueued = false
            loadJob = CoroutineScope(Dispatchers.Default).launch {
                // Plain assets are queued from their paths as they are.
                val butterflyCount = if (usesPackedImages) chosenIds.size else 0
                val packets = Array(butterflyCount) {
                    decoder.readButterfly(c.assets.open("databutterflies/b${chosenIds[it]}"))
                }

                packets.forEachIndexed { i, butterfly ->
                    if (decoder.saveBitmap(
                            c,
                            butterfly!!.png!!,
                            folderPrefix,
                            pngFileName(chosenIds[i])
                        ) == null
                    )
                        onFailure()
                    if (decoder.writeText(
                            c,
                            butterfly.atlas!!,
                            folderPrefix,
                            atlasFileName(chosenIds[i])
                        ) == null
                    )
                        onFailure()
                    //The image data is freed from memory at this point
                    butterfly.png = null
                    butterfly.atlas = null
                }

                launch(Dispatchers.Main) {
                    chosenIds.forEach {
                        assets.load(
                            inFolder(atlasFileName(it)),
                            TextureAtlas::class.java
                        )
                    }
                    filesQueued = true
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            onFailure()
        }
    }

    fun releaseResources() {
        // Plain paths write no files of their own, so only their textures are released.
        if (!usesPackedImages) {
            assets.clear()
            return
        }
        // Only a running job is cancelled, and the load is marked as ended so tryFinish does not
        // wait on it.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
            filesQueued = true
        }
        try {
            //This code can raise an exception
            assets.clear()
            blankWrittenFiles()
        } catch (e: GdxRuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            cancelLoading()
        }
    }

    fun loadButterflies() {
        butterflies = Array(chosenIds.size) {
            assets.get(
                inFolder(atlasFileName(chosenIds[it])),
                TextureAtlas::class.java
            )
        }
        blankWrittenFiles()
    }
}
