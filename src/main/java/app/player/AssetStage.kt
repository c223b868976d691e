/*
 * Builds one flat-coloured square sprite from an 8x8 pixmap and draws it centred on the canvas.
 * The pixmap is freed as soon as the texture exists, while the texture lives until dispose is
 * called.
 */
package app.player

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch

/**
 * The loading visual drawn while the sprites load: a still square in the middle of a portrait
 * canvas of minSide x maxSide. draw opens and closes the batch itself.
 */
class AssetStage(minSide: Float, maxSide: Float) {
    private val texture: Texture
    private val sprite: Sprite

    init {
        val pixmap = Pixmap(8, 8, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color(0.36f, 0.55f, 0.85f, 1f))
        pixmap.fill()
        texture = Texture(pixmap)
        pixmap.dispose()
        // The square's side is 12% of the short side; for example, a 1080-wide canvas gives 129.6.
        val size = minSide * 0.12f
        sprite = Sprite(texture)
        sprite.setBounds((minSide - size) * 0.5f, (maxSide - size) * 0.5f, size, size)
    }

    fun draw(batch: SpriteBatch) {
        batch.begin()
        sprite.draw(batch)
        batch.end()
    }

    fun dispose() {
        texture.dispose()
    }
}
