/*
 * Loads a wallpaper's data through DecryptButterfly and SpriteLoader over GlStandIn, then steps
 * the petal, flower and butterfly scenes, recording what they draw. RecordingBatch keeps where
 * each sprite landed and RecordingModelBatch keeps the model instance rendered, so motion is shown
 * by comparing frames. awaitFinish must follow every load or reload before the sprites are used.
 * Each test releases the SpriteLoader resources it took.
 */
package butterflies

import app.player.SpriteLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.sytenia.butterflies.live.wallpaper.decoders.DecryptButterfly
import gl.GlStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SceneTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /** Records where each sprite is drawn. */
    class RecordingBatch : SpriteBatch() {
        // The first two floats of a sprite's vertex array are its first corner's x and y, so one
        // pair marks where that sprite was drawn.
        val drawn = ArrayList<Pair<Float, Float>>()
        // Only draws that pass a vertex array, such as Sprite.draw, reach this overload; super is
        // not called, so nothing is buffered or flushed.
        override fun draw(texture: Texture, spriteVertices: FloatArray, offset: Int, count: Int) {
            drawn.add(spriteVertices[offset] to spriteVertices[offset + 1])
        }
    }

    class RecordingModelBatch : ModelBatch() {
        var instance: ModelInstance? = null
        override fun render(renderableProvider: RenderableProvider, environment: Environment?) {
            // Keeps the last instance rendered, so after bfe.render it holds the butterflies'
            // model; the cast fails if anything other than a ModelInstance is rendered.
            instance = renderableProvider as ModelInstance
            super.render(renderableProvider, environment)
        }
    }

    /**
     * Installs GlStandIn at 1080x1920 before anything touches GL, reads the unencrypted data for
     * tier, and waits for the sprites; the callback turns a load failure into a test failure.
     */
    private fun load(tier: Int): Pair<com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo, SpriteLoader> {
        GlStandIn.install(ctx, 1080, 1920)
        val data = DecryptButterfly().getNotEncryptedData(ctx, tier)
        val sprites = SpriteLoader(ctx, data, false) { throw AssertionError("load failed") }
        awaitFinish(sprites)
        return data to sprites
    }

    /** Frames ask until the assets are ready; the main looper runs what the loader queues there. */
    private fun awaitFinish(sprites: SpriteLoader) {
        val end = System.currentTimeMillis() + 10_000
        // Fails after ten seconds rather than spinning forever; the short sleep gives the loader's
        // own threads time to work between checks.
        while (!sprites.tryFinish()) {
            assertTrue("assets not ready", System.currentTimeMillis() < end)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun shippedWallpaperLoadsAndAdvancesEachFrame() {
        val (data, sprites) = load(1000)
        assertTrue(sprites.background!!.texture.width > 1)
        assertEquals(2, sprites.butterflies!!.size)
        val batch = RecordingBatch()
        val modelBatch = RecordingModelBatch()
        val bfe = ButterflyEnsemble(data, sprites)
        val fw = FlowerEnsemble(1080, 1920, data, sprites)
        val ps = PetalSystem(1080, 1920, data, sprites) { throw AssertionError("petals failed") }
        val env = Environment()
        val frames = ArrayList<List<Pair<Float, Float>>>()
        val bodies = ArrayList<List<Vector3>>()
        val wings = ArrayList<List<Quaternion>>()
        repeat(30) {
            // the flap steps at most once per 16 ms of uptime, as frames come on a device
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(17))
            batch.drawn.clear()
            // Petals and then flowers share one batch, so each frame's list holds the petals
            // first, and the sublists below depend on that order.
            batch.begin(); ps.updateAndDraw(batch, 1f); fw.updateAndDraw(batch, 1f); batch.end()
            // Copied, because drawn is cleared at the start of every frame.
            frames.add(ArrayList(batch.drawn))
            modelBatch.begin(com.badlogic.gdx.graphics.PerspectiveCamera(67f, 1080f, 1920f))
            bfe.render(modelBatch, env)
            modelBatch.end()
            // Nodes whose id ends in "0" are taken as bodies, each with its wing as first child;
            // cpy keeps this frame's values, since the nodes change in place.
            val bodyNodes = modelBatch.instance!!.nodes.filter { it.id.endsWith("0") }
            bodies.add(bodyNodes.map { it.translation.cpy() })
            wings.add(bodyNodes.map { it.getChild(0).rotation.cpy() })
        }
        // 10 petals give 5 + 3 + 1 per layer, then 2 flowers
        assertEquals(11, frames[0].size)
        // Compares only the petal entries; the two flower entries at the end are left out.
        assertNotEquals("petals fall", frames[0].subList(0, 9), frames[29].subList(0, 9))
        assertEquals(5, bodies[0].size)
        assertNotEquals("butterflies move", bodies[1], bodies[29])
        assertNotEquals("wings flap", wings[1], wings[29])
        bfe.dispose()
        sprites.releaseResources()
    }

    @Test
    fun flowerSpeedApplies() {
        val (data, sprites) = load(1000)
        // fwSpeed is set before the FlowerEnsemble is built, which is when it is read; a later
        // change needs refreshSpeed.
        data.flowers.fwSpeed = 0.5f
        val fw = FlowerEnsemble(1080, 1920, data, sprites)
        val before = data.flowers.fwInitVarRot!![0]
        val batch = RecordingBatch()
        fw.updateAndDraw(batch, 1f)
        // One update adds speed times delta to the first rotation: 0.5 × 1 = 0.5.
        assertEquals(before + 0.5f, data.flowers.fwInitVarRot!![0], 1e-4f)
        data.flowers.fwSpeed = 0.1f
        fw.refreshSpeed()
        fw.updateAndDraw(batch, 2f)
        // After refreshSpeed the new speed is used: 0.1 × 2 adds 0.2, so the rotation is 0.7 above
        // where it began.
        assertEquals(before + 0.7f, data.flowers.fwInitVarRot!![0], 1e-4f)
        sprites.releaseResources()
    }

    @Test
    fun reloadWaitsUntilTheNewKindsAreQueued() {
        val (data, sprites) = load(1000)
        val old = sprites.butterflies!!.toList()
        // Changes the chosen kinds in place, in the data that reloadButterflies reads.
        data.butterfly!!.bfChosen.apply { clear(); addAll(listOf(5, 6, 7)) }
        sprites.reloadButterflies { throw AssertionError("reload failed") }
        // Right after the call the new atlases are not yet queued, so tryFinish must not report
        // the old, already loaded set as finished.
        assertFalse("finished before the new atlases were queued", sprites.tryFinish())
        awaitFinish(sprites)
        assertEquals(3, sprites.butterflies!!.size)
        // Three new atlases, none of them taken from the old list, and every old atlas has
        // released its textures.
        assertTrue(sprites.butterflies!!.none { it in old })
        assertTrue("old atlases released", old.all { it.textures.isEmpty })
        sprites.releaseResources()
    }
}
