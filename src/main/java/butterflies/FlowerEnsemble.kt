/*
 * Sways a fixed set of flower sprites around their resting angles. The constructor builds one
 * atlas sprite per flower through createFlower and turns the stored relative coordinates into
 * pixels. Each updateAndDraw call advances every flower's phase by speed times deltaTime, derives
 * its angle from that phase, and draws it into the caller's batch. speed is copied once from data,
 * so a new fwSpeed value takes effect only after refreshSpeed is called.
 */
package butterflies

import app.player.SpriteLoader
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import kotlin.math.sin

class FlowerEnsemble(
    screenWidth: Int,
    screenHeight: Int,
    private val data: DataEnsemblePojo,
    private val sprites: SpriteLoader
) {
    /**
     * The length of fwInitRot sets the flower count; fwInitVarRot, fwHeights, fwMapToCoords and
     * fwCoords are indexed by the same i and must be at least this long.
     */
    private val flowerCount = data.flowers.fwInitRot!!.size
    private val currentRotations = FloatArray(flowerCount)
    /**
     * Per-flower phase, written in place every frame; starting from fwInitVarRot lets the flowers
     * begin out of step.
     */
    private var baseRotations = data.flowers.fwInitVarRot!!
    private val initialRotations = data.flowers.fwInitRot!!
    private var speed = data.flowers.fwSpeed!!
    private var coords = data.flowers.fwCoords!!
    private val mapToCoords = data.flowers.fwMapToCoords!!
    private val fourPi = 12.566371f
    private lateinit var flowerSprites: Array<TextureAtlas.AtlasSprite>

    init {
        flowerSprites = Array(flowerCount) { flowerIndex ->
            val spriteIndex = mapToCoords[flowerIndex]
            val targetSize = maxOf(screenWidth, screenHeight) * data.flowers.fwHeights!![flowerIndex]
            createFlower(spriteIndex, targetSize)
        }

        // Coordinates are stored relative to the screen size
        coords.forEach { coord ->
            coord[0] = coord[0] * screenWidth
            // The scaling writes into the arrays themselves, so (0.5, 0.25) becomes (540, 480) on
            // a 1080x1920 screen.
            coord[1] = coord[1] * screenHeight
        }
    }

    fun updateAndDraw(batch: SpriteBatch, deltaTime: Float) {
        for (i in 0 until flowerCount) {
            // For even flowers, sin(x)·sin(x/2) repeats every 4π, so wrapping the phase there
            // keeps it bounded without a visible jump.
            baseRotations[i] = (baseRotations[i] + speed * deltaTime) % fourPi
            currentRotations[i] = if (i % 2 == 0) {
                // Each sine product stays within [-1, 1], so a flower turns at most 8 degrees
                // either side of its initial rotation; odd flowers add a slower sin(x/4) factor.
                initialRotations[i] + 8f * sin(baseRotations[i]) * sin(baseRotations[i] * 0.5f)
            } else {
                initialRotations[i] + 8f * sin(baseRotations[i]) * sin(baseRotations[i] * 0.5f) * sin(baseRotations[i] * 0.25f)
            }
            flowerSprites[i].setPosition(coords[i][0], coords[i][1])
            flowerSprites[i].setRotation(currentRotations[i])
            flowerSprites[i].draw(batch)
        }
    }

    fun createFlower(spriteIndex: Int, targetSize: Float): TextureAtlas.AtlasSprite {
        // Height is forced to targetSize and width keeps the region's aspect ratio, so a 50x100
        // region at targetSize 200 becomes 100x200.
        val flower = TextureAtlas.AtlasSprite(sprites.images!!.findRegion("f$spriteIndex"))
        val flowerWidth = targetSize * flower.width / flower.height
        val halfWidth = flowerWidth * 0.5f
        val halfHeight = targetSize * 0.5f
        flower.setBounds(-halfWidth, -halfHeight, flowerWidth, targetSize)
        // The pivot is the bottom centre. The later setPosition call replaces the negative bounds
        // offsets, so coords marks the sprite's lower-left corner.
        flower.setOrigin(flower.width * 0.5f, 0f)
        return flower
    }

    fun refreshSpeed() {
        speed = data.flowers.fwSpeed!!
    }
}
