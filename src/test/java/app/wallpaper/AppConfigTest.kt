/*
 * Checks that AppConfig turns one catalogue answer into its basic and premium lists, its store
 * info, its server choice and its update settings, and that it drops an answer it cannot read. The
 * answer is a JSON array of entries built by item, in which every field is a string. Entries 0 and
 * 1 carry further JSON inside their likes field, which the first test reads back through
 * storeInfo, theMainServerPref and updateManagement. Both tests work on the one instance that
 * getInstance and the indexer both return, so the second test overwrites what the first stored.
 */
package app.wallpaper

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds one catalogue entry in which id, name and downloads become JSON strings. likes goes
     * through JSONObject.quote, so a number such as 4 becomes "likes":"4", and a JSON object
     * arrives as one escaped string.
     */
    private fun item(id: Int, name: String, likes: Any, downloads: Int) =
        "{\"id\":\"$id\",\"name\":\"$name\",\"likes\":${org.json.JSONObject.quote(likes.toString())},\"downloads\":\"$downloads\"}"

    @Test
    fun catalogueAnswerFillsSortedListsAndSettings() {
        val config = AppConfig.getInstance(context)
        assertSame(config, AppConfig[context])
        // The server settings are JSON whose server list and probability array are themselves
        // escaped strings, and quote in item escapes the whole text once more.
        val servers = "{\"availableServers\":\"[\\\"http://127.0.0.1:8000/\\\"]\",\"serverManagement\":\"byProbability\",\"probability\":\"[100]\"," +
            "\"updateManagement\":{\"requestUpdate\":\"false\",\"versionToCheck\":\"0\"}}"
        // the server settings (id 1) stand last, not at list position 1
        val answer = "[" + listOf(
            item(1000, "Meadow - 1", 4, 10),
            item(0, "store", "{\"storeName\":\"Store\",\"linkPic\":\"none\"}", 0),
            item(1001, "Garden - 2", 1, 30),
            item(2000, "Sunset - 1", 7, 5),
            item(2001, "Night - 1", 2, 50),
            item(1, "servers", servers, 0),
        ).joinToString(",") + "]"

        config.updateStatistics(answer)

        // Both lists come back ordered by downloads, highest first: Garden (30) before Meadow
        // (10), and Night (50) before Sunset (5). index keeps each item's place among its own tier
        // in the answer, so both swapped pairs read 1, 0.
        assertEquals(listOf(1, 0), config.basicItems.map { it.index })
        // The names lose the " - n" part that the answer carries.
        assertEquals(listOf("Garden", "Meadow"), config.basicItems.map { it.name })
        assertEquals(listOf(30, 10), config.basicItems.map { it.downloads })
        assertEquals(listOf(1, 0), config.premiumItems.map { it.index })
        assertEquals(listOf(2, 7), config.premiumItems.map { it.likes })
        assertEquals(2, config.basicPicNr.getValue())
        assertEquals(2, config.premiumPicNr.getValue())
        assertEquals("Store", config.storeInfo.storeName)
        assertEquals("none", config.storeInfo.linkPic)
        assertFalse(config.storeInfo.enabled)
        assertEquals("http://127.0.0.1:8000/", config.theMainServerPref.getValue())
        assertEquals("false", config.updateManagement.getString("requestUpdate"))
        // A readable answer is kept verbatim in statisticsPref.
        assertEquals(answer, config.statisticsPref.getValue())
        // no packed data in the APK: the plain assets are read
        assertTrue(config.isReady)
    }

    @Test
    fun brokenCatalogueAnswerIsForgotten() {
        val config = AppConfig.getInstance(context)
        // The only entry's name lacks the " - n" part, so the whole answer is rejected and
        // statisticsPref is left holding a single space.
        config.updateStatistics("[" + item(1002, "no version here", 0, 0) + "]")
        assertEquals(" ", config.statisticsPref.getValue())
    }
}
