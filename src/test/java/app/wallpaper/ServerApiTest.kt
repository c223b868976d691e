/*
 * Runs ServerApi against a CatalogueServer on a free local port, which serves a temporary copy of
 * stubs/server/catalogue.json. After each request the test reads the stored counts back from that
 * file with Gson. start changes the database name in the copy and points the catalogue.server
 * property at the server, and stop afterwards closes the server, puts the property back and
 * deletes the file. await repeatedly idles the main looper with a ten-second limit, so every check
 * runs only after ServerApi's callbacks have fired.
 */
package app.wallpaper

import android.content.Context
import android.os.Looper
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CatalogueServer
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test gets its own file.
     */
    private val dataFile = Files.createTempFile("catalogue", ".json")
    /**
     * The property's value from before the test, restored in stop.
     */
    private val setting = System.getProperty("catalogue.server")
    private lateinit var server: CatalogueServer

    /** Starts the stand-in server on a free port with a copy of its data file, and points ServerApi at it. */
    private fun start(dbName: String = "apps_butterflies") {
        val seed = Files.readString(Paths.get("stubs/server/catalogue.json"))
        // Swapping the quoted name lets a test serve the data under another name; with apps_other,
        // every fetch ends in onError.
        Files.writeString(dataFile, seed.replace("\"apps_butterflies\"", "\"$dbName\""))
        // Port 0 lets the system choose a free port, and url() then gives the address that was
        // actually bound.
        server = CatalogueServer(0, dataFile).start()
        System.setProperty("catalogue.server", server.url())
    }

    @After
    fun stop() {
        server.stop()
        System.setProperty("catalogue.server", setting)
        Files.delete(dataFile)
    }

    /** Lets Volley's answers reach the main looper until done() holds. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    // null (counts -1) while the server is rewriting the file
    private fun stored(): com.google.gson.JsonObject? =
        runCatching { JsonParser.parseString(Files.readString(dataFile)).asJsonObject }.getOrNull()

    /**
     * Returns the named numeric field of the item with that id, or -1 while the file cannot be
     * parsed. first throws if no item has the id.
     */
    private fun count(id: Int, field: String): Int = stored()?.getAsJsonArray("items")
        ?.map { it.asJsonObject }?.first { it["id"].asInt == id }?.get(field)?.asInt ?: -1

    /**
     * The install count kept under the butterflies key, or -1 when it cannot be read.
     */
    private fun installs(): Int = stored()?.getAsJsonObject("installs")?.get("butterflies")?.asInt ?: -1

    /**
     * fetchData reports through two callbacks; result grows by the word of whichever one runs, and
     * await returns as soon as either has.
     */
    private fun fetch(): String {
        var result = ""
        ServerApi(context).fetchData("0", { result += "complete" }, { result += "error" })
        await { result != "" }
        return result
    }

    @Test
    fun catalogueFetchKeepsTheAnsweringServer() {
        start()
        assertEquals("complete", fetch())
        val config = AppConfig[context]
        // After a successful fetch, the answering server is stored both as the first responder and
        // as the main server.
        assertEquals(server.url(), config.firstRespondingServerPref.getValue())
        assertEquals(server.url(), config.theMainServerPref.getValue())
    }

    @Test
    fun errorAnswerFromEveryServerCallsOnError() {
        start(dbName = "apps_other")
        assertEquals("error", fetch())
    }

    @Test
    fun likeAndDownloadRaiseTheirOwnCounts() {
        start()
        val api = ServerApi(context)
        api.requestItem(ServerApi.getLikesId(), 1000)
        // Each request must raise exactly its own field; the other field of the same item is then
        // checked against its seed value to show that it did not move.
        await { count(1000, "likes") == 13 }
        api.requestItem(ServerApi.getDownloadsId(), 2000)
        await { count(2000, "downloads") == 16 }
        assertEquals(40, count(1000, "downloads"))
        assertEquals(20, count(2000, "likes"))
    }

    @Test
    fun installPingCountsOncePerCall() {
        start()
        // A fetch runs first so that the answering server is stored before the ping goes out.
        assertEquals("complete", fetch())
        ServerApi(context).sendInstalls()
        await { installs() == 1 }
        // The pause and a second idle leave time for any duplicate ping to land, and the count
        // must still be 1.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, installs())
    }
}
