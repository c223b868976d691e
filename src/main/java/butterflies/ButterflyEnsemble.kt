/*
 * Builds one shared model holding every butterfly and drives them each frame. Butterflies are
 * grouped: group i uses shape row bfChosen[i] and has bfQuantity[i] members, which share one body
 * and one wing material made from sprite regions 0 and 1. The constructor sizes each member,
 * creates the Butterfly objects and builds all quads in one ModelBuilder pass. It then hangs each
 * pair of wing nodes under its body node and hands that node to its Butterfly. render updates,
 * draws and then moves them, and dispose releases the model.
 */
package butterflies

import app.player.SpriteLoader
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import kotlin.random.Random

class ButterflyEnsemble(
    data: DataEnsemblePojo,
    private val sprites: SpriteLoader,
) {

    private val random = Random.Default
    private var modelInstance: ModelInstance? = null
    private var frameTime = 0.0f

    /**
     * Indexed by group; wingSpecs and butterflies are further indexed by member, as
     * [group][member].
     */
    private val bfChosen: ArrayList<Int>
    private val bfQuantity: ArrayList<Int>
    private val wingSpecs: Array<Array<SizeMeasures>>
    private val butterflies: Array<Array<Butterfly>>

    /**
     * Each row is one shape selected by a value of bfChosen, so those values must lie in 0 to 15.
     */
    private val shapeParams = arrayOf(
        floatArrayOf(.431f, 1.6667f, .7628f, .5f, 0f, 13f),
        floatArrayOf(.4672f, 1.4508f, .6667f, .5212f, -.0779f, 10f),
        floatArrayOf(.3623f, 1.6425f, .6147f, .5215f, -.0604f, 10f),
        floatArrayOf(.2671f, 1.3447f, .746f, .5279f, .0295f, 13f),
        floatArrayOf(.336f, 1.52f, .6526f, .5323f, -.136f, 9f),
        floatArrayOf(.4133f, 1.1919f, .6378f, .5291f, -.0554f, 13f),
        floatArrayOf(.3197f, 1.0884f, .6188f, .5455f, -.0578f, 13f),
        floatArrayOf(.4286f, 1.67f, .6106f, .5121f, -.0148f, 10f),
        floatArrayOf(.3222f, 1.7389f, .5942f, .5108f, -.0806f, 10f),
        floatArrayOf(.3727f, 1.6455f, .6575f, .5294f, .0364f, 10f),
        floatArrayOf(.3581f, 1.1816f, .7749f, .514f, -.0627f, 13f),
        floatArrayOf(.3698f, 1.2415f, .7052f, .5302f, .0075f, 13f),
        floatArrayOf(.4046f, 1.5896f, .6436f, .5169f, -.0636f, 10f),
        floatArrayOf(.4154f, 1.2794f, .6925f, .5353f, .011f, 10f),
        floatArrayOf(.4f, 1.2533f, .6383f, .5333f, -.0667f, 10f),
        floatArrayOf(.467f, 1.3655f, .6208f, .512f, -.0355f, 10f)
    )

    init {
        bfChosen = data.butterfly!!.bfChosen
        bfQuantity = data.butterfly!!.bfQuantity
        val bfSize = data.butterfly!!.bfSize

        // resolveSize runs once per member, so a group with size -1 gives every member its own
        // random size in [1.2, 2.6).
        wingSpecs = Array(bfChosen.size) { i ->
            Array(bfQuantity[i]) {
                val size = resolveSize(bfSize, i)
                SizeMeasures(size, shapeParams[bfChosen[i]])
            }
        }

        butterflies = Array(bfChosen.size) { i ->
            Array(bfQuantity[i]) {
                Butterfly(data)
            }
        }

        buildModel()
    }

    // -1 stands for a random size
    private fun resolveSize(bfSize: ArrayList<Float>, i: Int): Float =
        if (bfSize[i] == -1f) random.nextFloat() * 1.4f + 1.2f else bfSize[i]

    private fun buildModel() {
        val mb: ModelBuilder = ModelBuilder()

        // Body quads are centred on the origin, offsetX wide and baseSize tall, lying at y =
        // drift.
        val bodyVertices = Array(bfChosen.size) { i ->
            Array(bfQuantity[i]) { j ->
                buildWingTriangles(
                    0f, 0f,
                    wingSpecs[i][j].offsetX,
                    wingSpecs[i][j].baseSize,
                    wingSpecs[i][j].drift, false
                )
            }
        }

        // Left wing quads are centred at x = -spreadScaled, z = radius, sized spread by offsetY,
        // at y = 0.
        val leftWingVertices = Array(bfChosen.size) { i ->
            Array(bfQuantity[i]) { j ->
                buildWingTriangles(
                    -wingSpecs[i][j].spreadScaled, wingSpecs[i][j].radius,
                    wingSpecs[i][j].spread, wingSpecs[i][j].offsetY,
                    0f, false
                )
            }
        }

        // Same inputs as the left wing set, but at +spreadScaled and with mirrorY set, so its corners
        // run in the opposite order.
        val rightWingVertices = Array(bfChosen.size) { i ->
            Array(bfQuantity[i]) { j ->
                buildWingTriangles(
                    wingSpecs[i][j].spreadScaled, wingSpecs[i][j].radius,
                    wingSpecs[i][j].spread, wingSpecs[i][j].offsetY,
                    0f, true
                )
            }
        }

        val attributes = VertexAttributes.Usage.Position or VertexAttributes.Usage.Normal or
            VertexAttributes.Usage.TextureCoordinates

        // One set of attribute objects is shared by every material. Fragments with alpha under 0.1
        // are dropped and the rest blend by source alpha. No face is culled, so both sides of a
        // quad draw, and depth uses LESS with writes on.
        val alphaTestAttr = FloatAttribute.createAlphaTest(.1f)
        val blendAttr = BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        val faceCullingAttr = IntAttribute(IntAttribute.CullFace, GL20.GL_NONE)
        val depthTestAttr = DepthTestAttribute(GL20.GL_LESS, true)

        // One material per group, not per butterfly; sprites.butterflies needs an entry for each
        // group.
        val materialsBody = Array(bfChosen.size) { i ->
            createMaterial(
                sprites.butterflies!![i].regions[0],
                alphaTestAttr, blendAttr,
                faceCullingAttr, depthTestAttr
            )
        }
        val materialsWing = Array(bfChosen.size) { i ->
            createMaterial(
                sprites.butterflies!![i].regions[1],
                alphaTestAttr, blendAttr,
                faceCullingAttr, depthTestAttr
            )
        }

        mb.begin()
        for (i in butterflies.indices)
            for (j in butterflies[i].indices) {
                butterflies[i][j].buildParts(
                    mb, materialsBody[i], materialsWing[i], attributes,
                    bodyVertices[i][j],
                    leftWingVertices[i][j],
                    rightWingVertices[i][j], i, j
                )
                // The wing step size follows the member's ratio from its SizeMeasures.
                butterflies[i][j].setFlapAmplitude(wingSpecs[i][j].ratio)
            }

        val model = mb.end()
        modelInstance = ModelInstance(model)

        // Attach both wing nodes to the body node
        for (i in butterflies.indices) {
            for (j in butterflies[i].indices) {
                // Ids must match the "$typeIndex-$index" + suffix names given in
                // Butterfly.buildParts.
                val id = "$i-$j"
                val butterfly = modelInstance!!.getNode(id + "0")
                // The left wing is added first and the right wing second, making them child 0 and
                // child 1 as Butterfly.update expects.
                butterfly.addChild(modelInstance!!.getNode(id + "1"))

                modelInstance!!.getNode(id + "0")
                    .addChild(modelInstance!!.getNode(id + "2"))
                // Only after this assignment may this Butterfly's update and move run.
                butterflies[i][j].node = modelInstance!!.getNode(id + "0")
            }
        }
    }

    private fun createMaterial(
        texture: TextureRegion,
        alphaTestAttr: FloatAttribute,
        blendAttr: BlendingAttribute,
        cullAttr: IntAttribute,
        depthAttr: DepthTestAttribute,
    ): Material {
        val m = Material(TextureAttribute.createDiffuse(texture))
        m.set(alphaTestAttr)
        m.set(blendAttr)
        m.set(cullAttr)
        m.set(depthAttr)
        return m
    }

    fun dispose() {
        modelInstance?.model?.dispose()
        modelInstance = null
    }

    fun render(modelBatch: ModelBatch, environment: Environment) {
        // Delta is clamped, then turned into 60 fps frames. 0.016 s gives 0.96, 0.05 s is capped
        // to 0.033 and gives 1.98, and 0 (below 0.001) is treated as 0.016. The result lies in
        // [0.06, 1.98].
        frameTime = Gdx.graphics.deltaTime
        if (frameTime > 0.033f) frameTime = 0.033f
        if (frameTime < 0.001f) frameTime = 0.016f
        frameTime *= 60.0f
        // Order matters: update writes each node's local transform, and calculateTransforms
        // derives the world transforms before drawing. move runs last using this frame's rotation,
        // so the new position shows on the next frame.
        for (i in butterflies.indices)
            for (j in butterflies[i].indices)
                butterflies[i][j].update()

        modelInstance?.calculateTransforms()
        modelBatch.render(modelInstance, environment)

        for (i in butterflies.indices)
            for (j in butterflies[i].indices)
                butterflies[i][j].move(frameTime)
    }

    /**
     * Returns the four corners of a rectangle in the plane y = liftOffset, centred on (baseX,
     * baseZ), sweep wide in x and shrink tall in z. For 0, 0, 2, 1, 0 the corners are (-1, 0,
     * -0.5), (1, 0, -0.5), (1, 0, 0.5), (-1, 0, 0.5). mirrorY swaps the x of each corner, which
     * reverses the winding.
     */
    private fun buildWingTriangles(
        baseX: Float,
        baseZ: Float,
        sweep: Float,
        shrink: Float,
        liftOffset: Float,
        mirrorY: Boolean,
    ): Array<FloatArray> {
        val halfSweep = sweep * .5f
        val halfShrink = shrink * .5f

        if (!mirrorY) {
            return arrayOf(
                floatArrayOf(baseX - halfSweep, liftOffset, baseZ - halfShrink),
                floatArrayOf(baseX + halfSweep, liftOffset, baseZ - halfShrink),
                floatArrayOf(baseX + halfSweep, liftOffset, baseZ + halfShrink),
                floatArrayOf(baseX - halfSweep, liftOffset, baseZ + halfShrink)
            )
        } else {
            return arrayOf(
                floatArrayOf(baseX + halfSweep, liftOffset, baseZ - halfShrink),
                floatArrayOf(baseX - halfSweep, liftOffset, baseZ - halfShrink),
                floatArrayOf(baseX - halfSweep, liftOffset, baseZ + halfShrink),
                floatArrayOf(baseX + halfSweep, liftOffset, baseZ + halfShrink)
            )
        }
    }
}
