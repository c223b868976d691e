// Stand-in for the GL driver, the display and the audio device that libGDX's Android backend
// gives on a phone: a GL20 that answers as a driver does (shaders compile, ids are handed out)
// and draws nothing, a display of the given size, the APK's assets as Gdx.files, and music that
// keeps its playing state and makes no sound. It lets the scene run on the JVM (Robolectric);
// the desktop natives (gdx-platform natives-desktop) must be on the class path.
// Use: GlStandIn.install(context, w, h), then drive the listener as the GL thread does:
// create(listener) once, then frame(listener) per frame (posted runnables run first).
// Its EGL side (stubs/javax/microedition/khronos/egl/EGLContext.java, stubs/com/google/android/gles_jni/
// EGLContextImpl.java) lets AndroidFragmentApplication.initializeForView make its view; install again
// once the fragment has resumed, since its Android graphics then stand in Gdx.graphics.
package gl

import android.content.Context
import android.content.ContextWrapper
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.GdxNativesLoader
import java.lang.reflect.Proxy
import java.nio.IntBuffer

object GlStandIn {
    private val posted = ArrayList<Runnable>()
    /** The music made by newMusic, newest last. */
    val music = ArrayList<SilentMusic>()
    var graphics: Display? = null
        private set

    class Display(val w: Int, val h: Int) : MockGraphics() {
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getBackBufferWidth() = w
        override fun getBackBufferHeight() = h
    }

    /** A Music that plays nothing but reports play, pause, stop and looping as a player does. */
    class SilentMusic : Music {
        private var playing = false
        private var looping = false
        private var volume = 1f
        override fun play() { playing = true }
        override fun pause() { playing = false }
        override fun stop() { playing = false }
        override fun isPlaying() = playing
        override fun setLooping(isLooping: Boolean) { looping = isLooping }
        override fun isLooping() = looping
        override fun setVolume(volume: Float) { this.volume = volume }
        override fun getVolume() = volume
        override fun setPan(pan: Float, volume: Float) { this.volume = volume }
        override fun setPosition(position: Float) {}
        /**
         * Position stays 0 and the completion listener is dropped, so a track never reports its
         * end, unlike libGDX music, which calls the listener when a track that does not loop
         * finishes.
         */
        override fun getPosition() = 0f
        override fun dispose() { playing = false }
        override fun setOnCompletionListener(listener: Music.OnCompletionListener?) {}
    }

    fun install(context: Context, width: Int, height: Int) {
        GdxNativesLoader.load()
        posted.clear()
        music.clear()
        val gl = gl()
        graphics = Display(width, height).also { it.setGL20(gl) }
        Gdx.app = app()
        Gdx.graphics = graphics
        Gdx.gl = gl
        Gdx.gl20 = gl
        Gdx.gl30 = null
        Gdx.files = DefaultAndroidFiles(context.assets, context as? ContextWrapper ?: ContextWrapper(context), false)
        Gdx.audio = audio(context)
        Gdx.input = MockInput()
    }

    /** What the GL thread does when the surface is first made. */
    fun create(listener: ApplicationListener) {
        listener.create()
        listener.resize(graphics!!.w, graphics!!.h)
    }

    /** One frame: posted runnables, then render. */
    fun frame(listener: ApplicationListener) {
        val runs = synchronized(posted) { ArrayList(posted).also { posted.clear() } }
        runs.forEach { it.run() }
        graphics!!.updateTime()
        listener.render()
    }

    /**
     * Every glGetIntegerv query reads 16 and glGetString gives an empty string, where a driver
     * answers per parameter; all other calls return zero, false or null.
     */
    fun gl(): GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, m, args ->
        when (m.name) {
            "glGetShaderiv", "glGetProgramiv" -> {
                // Only compile and link status read as success; any other query, such as the count
                // of active uniforms or attributes, reads 0, where a driver reports the program's
                // real values.
                val ok = args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS
                (args[2] as IntBuffer).put(0, if (ok) 1 else 0); null
            }
            "glGetIntegerv" -> { (args[1] as IntBuffer).put(0, 16); null }
            "glCreateShader", "glCreateProgram", "glGenBuffer", "glGenTexture", "glGenFramebuffer", "glGenRenderbuffer" -> ids++
            "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
            "glGetShaderInfoLog", "glGetProgramInfoLog", "glGetString" -> ""
            else -> default(m.returnType)
        }
    } as GL20

    private var ids = 1

    private fun app(): Application = Proxy.newProxyInstance(Application::class.java.classLoader, arrayOf(Application::class.java)) { self, m, args ->
        when (m.name) {
            "equals" -> self === args[0]
            "hashCode" -> System.identityHashCode(self)
            "getType" -> Application.ApplicationType.Android
            "postRunnable" -> { synchronized(posted) { posted.add(args[0] as Runnable) }; null }
            "getGraphics" -> Gdx.graphics
            "getFiles" -> Gdx.files
            "getAudio" -> Gdx.audio
            "getInput" -> Gdx.input
            "getVersion" -> 35
            else -> default(m.returnType)
        }
    } as Application

    private fun audio(context: Context): Audio = Proxy.newProxyInstance(Audio::class.java.classLoader, arrayOf(Audio::class.java)) { _, m, args ->
        when (m.name) {
            "newMusic" -> {
                val file = args[0] as com.badlogic.gdx.files.FileHandle
                file.read().close() // a missing track fails as on a device
                SilentMusic().also { music.add(it) }
            }
            else -> default(m.returnType)
        }
    } as Audio

    private fun default(type: Class<*>): Any? = when (type) {
        java.lang.Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L; java.lang.Boolean.TYPE -> false
        java.lang.Float.TYPE -> 0f; else -> null
    }
}
