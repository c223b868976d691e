/*
 * Holds the app's saved settings and its catalog of wallpaper items, kept in two SharedPreferences
 * files: appPrefs for typed settings and picLinksPrefs for per-picture flags and cached links. A
 * statistics JSON array is restored at construction or passed to updateStatistics. It is split by
 * id into basicItems and premiumItems, while the entries with id 0 and 1 set the store banner and
 * the download server. The small inner pref classes each wrap one key and write with apply(), so
 * later reads in the same process see the new value at once. computeAdMode then combines the
 * parsed store info with saved counters to return one of three codes.
 */
package app.wallpaper

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sytenia.butterflies.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

/**
 * Extends ContextWrapper so preferences, assets, files and resources are reached directly on this
 * object. The constructor is private, so instances come only through the companion.
 */
class AppConfig private constructor(context: Context) : ContextWrapper(context) {
    /**
     * Typed settings live in a file named after the package, and every inner pref class reads and
     * writes here.
     */
    private val appPrefs: SharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    /**
     * A separate file holds per-picture data: the getIndexedBool/putIndexedBool flags and the pic_
     * and prev_ link entries that parseStatistics blanks.
     */
    private val picLinksPrefs: SharedPreferences = getSharedPreferences("picLinks", Context.MODE_PRIVATE)

    /**
     * Each picture index gets its own key; for example, index 7 is stored under watched7.
     */
    val watchedPref = IndexedBoolPref("watched", false)
    val picIdsPref = IntPref("picIds")
    val picTypePref = StringPref("picType", "basic")
    val melodyPref = IntPref("melody", 0)
    /**
     * A single space marks that no statistics are saved; init and updateStatistics test for it and
     * write it back when parsing fails.
     */
    val statisticsPref = StringPref("statistics", " ")
    /**
     * These values stay until applyStoreInfo fills them from the id 0 entry; enabled false sends
     * computeAdMode to its first branch.
     */
    val storeInfo = StoreInfo(" ", false, "none", "", 0f, 0f, false, false)

    val firstTimeInstallPref = BoolPref("firstTimeInstall", true)
    /**
     * computeAdMode resets this to 1 when a fresh link appears, and its parity decides the
     * same-link branch.
     */
    val appStartCountPref = IntPref("appStartCount", 0)

    /**
     * Keyed by the full id (1000 or 2000 range) and compared in parseStatistics to decide whether
     * cached links are reset.
     */
    private val fileVersionPref = IndexedIntPref("fileVersion", 0)

    // Status of app treatment
    var initialized = false

    /**
     * Replaced with the updateManagement object of the id 1 entry on each parse; callers can read
     * it but not reassign it.
     */
    var updateManagement = JSONObject()
        private set

    // Update and server management
    private val chosenServerPref = StringPref("chosenServer", " ")
    /**
     * Read when the server mode is byLatency or unknown; nothing in this class writes it.
     */
    val firstRespondingServerPref = StringPref("firstRespondingServer", " ")
    val theMainServerPref = StringPref("theMainServer", " ")
    /**
     * Filled from the id 1 entry; index 0 becomes the main server, and the indexes line up with
     * the probability array.
     */
    private val availableServers: ArrayList<String> = ArrayList()

    /**
     * Both lists are cleared and rebuilt on every parse, then sorted by downloads, highest first.
     */
    val basicItems = ArrayList<PicItem>()
    val premiumItems = ArrayList<PicItem>()

    val likedBasicPrefix = "likedBasic_"
    val likedPremiumPrefix = "likedPremium_"
    val downloadedBasicPrefix = "alreadyDownlBasic_"
    val likedBasicDonePrefix = "alreadyLikedBasic_"
    val downloadedPremiumPrefix = "alreadyDownlPremium_"
    val likedPremiumDonePrefix = "alreadyLikedPremium_"
    var lastSetTime: Long = 0L

    //ADS MANAGEMENT
    val personalizePref = IntPref("personalize")
    val modeOne = 1
    val modeTwo = 2
    val eeaCitizenPref = IntPref("eeaCitizen")

    // Returned codes of computeAdMode
    val codeOne = 1
    val codeTwo = 2
    val codeThree = 3

    val rateUsClickedPref = BoolPref("rateUsClicked", false)





    /**
     * computeAdMode clears this when a fresh link appears.
     */
    val homeAdsClickedPref = BoolPref("homeAdsClicked",false)

    //AUXILIAR VARIABLES FOR ADS
    private val oldLinkPicPref = StringPref("oldLinkPic", "none")

    //statistics and server management
    val basicPicNr = IntPref("basicPicNr", 0)
    val premiumPicNr = IntPref("premiumPicNr", 0)
    private val serverPreviewPathPref = StringPref("serverPreviewPath", " ")
    private val serverPicPathPref = StringPref("serverPicPath", " ")

    val lastSection = 0

    private val openedPicTimes = IntPref("openedPicTimes")
    val lastOpened = 0
    val debugEnabled = false

    /** True when the APK holds no packed data (dataimages/): the plain assets are read instead. */
    val isReady: Boolean
        get() = assets.list("dataimages").isNullOrEmpty()
    private val logEnabled = false

    /**
     * Passes the private constructor reference to LazyHolder, which supplies the Context.
     */
    companion object : LazyHolder<AppConfig, Context>(::AppConfig)

    /**
     * Statistics saved earlier are parsed again here. On failure the error goes to Crashlytics and
     * the marker is written back, so the same bad string is not parsed at the next start.
     */
    init {
        //Restores the item lists from the saved statistics
        if (statisticsPref.getValue() != " ") {
            try {
                parseStatistics(statisticsPref.getValue())
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                statisticsPref.setValue(" ")
            }
        }
    }

    /**
     * Reads and writes a fixed key in appPrefs; value is returned while the key is absent.
     */
    inner class IntPref(private val key: String, private val value: Int = 0) {
        fun getValue(): Int = appPrefs.getInt(key, value)

        fun setValue(newIntValue: Int) {
            appPrefs.edit().putInt(key, newIntValue).apply()
        }
    }

    inner class BoolPref(private val key: String, private val value: Boolean) {
        fun getValue(): Boolean = appPrefs.getBoolean(key, value)

        fun setValue(newBoolValue: Boolean) {
            appPrefs.edit().putBoolean(key, newBoolValue).apply()
        }
    }

    /**
     * Uses two keys per index: key+index holds the value, and key+"def"+index holds a per-index
     * default that falls back to defaultValue. For index 3, getValue reads watched3, then
     * watcheddef3, then false.
     */
    inner class IndexedBoolPref(private val key: String, private val defaultValue: Boolean) {
        private fun getDefaultValue(index: Int): Boolean = appPrefs.getBoolean(key + "def" + index, defaultValue)

        fun getValue(index: Int): Boolean = appPrefs.getBoolean(key + index, getDefaultValue(index))

        fun setValue(newBoolValue: Boolean, index: Int) {
            appPrefs.edit().putBoolean(key + index, newBoolValue).apply()
        }

        /**
         * Copies the per-index default into the value key, so later reads no longer fall through
         * to the def key.
         */
        fun resetValue(index: Int) {
            setValue(getDefaultValue(index), index)
        }
    }

    /**
     * Uses the same two-key scheme as IndexedBoolPref, with int values.
     */
    inner class IndexedIntPref(private val key: String, private val defaultValue: Int) {
        private fun getDefaultValue(index: Int): Int = appPrefs.getInt(key + "def" + index, defaultValue)

        fun getValue(index: Int): Int = appPrefs.getInt(key + index, getDefaultValue(index))

        fun setValue(newIntValue: Int, index: Int) {
            appPrefs.edit().putInt(key + index, newIntValue).apply()
        }
    }


    inner class StringPref(private val key: String, private val value: String) {
        /**
         * The non-null default makes getString return a string whenever the key is absent, which
         * the !! relies on.
         */
        fun getValue(): String = appPrefs.getString(key, value)!!

        fun setValue(newStringValue: String) {
            appPrefs.edit().putString(key, newStringValue).apply()
        }
    }

    /**
     * The key is name followed by index; for example, name lockedW and index 12 give lockedW12.
     */
    fun getIndexedBool(name: String, index: Int, defaultValue: Boolean = false): Boolean = picLinksPrefs.getBoolean(name + index, defaultValue)

    fun putIndexedBool(name: String, index: Int, value: Boolean) {
        picLinksPrefs.edit().putBoolean(name + index, value).apply()
    }

    fun unlockedPics() = UnlockedPics()

    /**
     * A premium wallpaper is unlocked once its "lockedW" flag is off (a watched rewarded ad) or the
     * user has purchased.
     */
    inner class UnlockedPics {
        // The default true means a picture with no stored flag counts as locked unless
        // BillingManager.isPurchased() returns true.
        fun isUnlocked(id: Int): Boolean = !getIndexedBool("lockedW", id, true) || BillingManager.isPurchased()
    }

    /**
     * The key is pic_ plus the id; parseStatistics writes a single space here to drop the cached
     * link.
     */
    private fun savePicLink(key: String, value: String) {
        picLinksPrefs.edit().putString("pic_" + key, value).apply()
    }

    /**
     * The key is prev_ plus the id, blanked together with the pic_ entry.
     */
    private fun savePrevLink(key: String, value: String) {
        picLinksPrefs.edit().putString("prev_" + key, value).apply()
    }

    /**
     * index is the id minus its range base; for example, id 1005 gives basic index 5 and id 2005
     * gives premium index 5.
     */
    inner class PicItem(val index: Int, var likes: Int, var downloads: Int, val name: String)

    /**
     * Lists of zero or one item are left unsorted.
     */
    private fun sortItems() {
        if (basicItems.size > 1) {
            basicItems.sortWith(ItemRankComparator())
        }
        if (premiumItems.size > 1) {
            premiumItems.sortWith(ItemRankSecondComparator())
        }
    }

    class ItemRankComparator : Comparator<PicItem> {
        /**
         * The arguments are swapped so larger download counts come first; sortWith is stable, so
         * equal counts keep their parsed order.
         */
        override fun compare(p1: PicItem, p2: PicItem): Int = compareValues(p2.downloads, p1.downloads)
    }

    class ItemRankSecondComparator : Comparator<PicItem> {
        override fun compare(p1: PicItem, p2: PicItem): Int = compareValues(p2.downloads, p1.downloads)
    }

    /**
     * The expression is true only when the remainder is 0, so count 4 gives true and 3 gives
     * false. A negative odd count gives -1 + 1 = 0, which is also false.
     */
    private fun isEvenStartCount(): Boolean {
        return (appStartCountPref.getValue() % 2 + 1) == 1
    }
    /**
     * Copies every object out first, then dispatches on id: 1000–1999 basic, 2000–9999 premium, 0
     * store info, 1 server settings, and any other id is ignored. A missing field or bad number
     * throws out of this method, possibly after the lists were partly rebuilt.
     */
    private fun parseStatistics(statsString: String) {
        val jsonArray = JSONArray(statsString)
        val list = arrayListOf<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getJSONObject(i))
        }

        basicItems.clear()
        premiumItems.clear()
        for (i in list.indices) {
            val idn = getJsonField(list, i, "id").toInt()
            if (idn >= 1000 && idn < 2000) {
                // Names have the form title - version; for example, "Sky - 3" gives name Sky and
                // version 3, while a name without the separator throws on section[1].
                val section = getJsonField(list, i, "name").split(" - ")
                val name: String = section[0]
                val fileVer = section[1].toInt()
                //Cache cleared (if it's neccessary)
                if (fileVer != fileVersionPref.getValue(idn)) {
                    // A changed version blanks both cached links with a single space, so the
                    // picture is fetched again.
                    savePrevLink(idn.toString(), " ")
                    savePicLink(idn.toString(), " ")
                }
                // The version is stored even when unchanged, so a later parse with the same
                // version leaves the links alone.
                fileVersionPref.setValue(fileVer, idn)

                val likes: Int = getJsonField(list, i, "likes").toInt()
                val downloads: Int = getJsonField(list, i, "downloads").toInt()

                basicItems.add(PicItem(idn - 1000, likes, downloads, name))

            } else if (idn >= 2000 && idn < 10000) {
                val section = getJsonField(list, i, "name").split(" - ")
                val name: String = section[0]
                val fileVer = section[1].toInt()

                //Cache cleared (if it's neccessary)
                if (fileVer != fileVersionPref.getValue(idn)) {
                    savePrevLink(idn.toString(), " ")
                    savePicLink(idn.toString(), " ")
                }
                fileVersionPref.setValue(fileVer, idn)

                val likes: Int = getJsonField(list, i, "likes").toInt()
                val downloads: Int = getJsonField(list, i, "downloads").toInt()

                premiumItems.add(PicItem(idn - 2000, likes, downloads, name))

            } else if (idn == 0) {
                // The store settings arrive as a JSON string inside the likes field.
                applyStoreInfo(JSONObject(getJsonField(list, i, "likes")))
            } else if (idn == 1) {
                val serverSettings = JSONObject(getJsonField(list, i, "likes")) // Obtain the main object
                // availableServers is itself a JSON array string and needs at least one entry,
                // because index 0 is read next.
                val jsArr = JSONArray(serverSettings.getString("availableServers"))
                availableServers.clear()
                for (j in 0 until jsArr.length()) {
                    availableServers.add(jsArr.get(j).toString())
                }
                // The first listed server becomes the main one, whatever the management mode.
                theMainServerPref.setValue(availableServers[0])
                //Set serverChosen variable
                val serverManagement = serverSettings.getString("serverManagement")
                // byLatency and any unknown mode both copy firstRespondingServerPref into the
                // chosen server.
                if (serverManagement == "byLatency") {
                    chosenServerPref.setValue(firstRespondingServerPref.getValue())
                } else if (serverManagement == "byProbability") {
                    val prob = serverSettings.getString("probability")
                    val jsonArr2 = JSONArray(prob)
                    val probArr = IntArray(jsonArr2.length())

                    // Turns the percentages into running totals; for example, [50, 30, 20] becomes
                    // [50, 80, 100].
                    for (j in probArr.indices) {
                        probArr[j] = when (j) {
                            0 -> jsonArr2.get(j).toString().toInt()
                            else -> probArr[j - 1] + jsonArr2.get(j).toString().toInt()
                        }
                    }
                    val rnd = Random.nextInt(100)  //Returns an integer value between 0 (inclusive) and 100 (exclusive).
                    //Get server by according to the probability
                    for (index in probArr.indices) {
                        // The first running total above rnd wins: with [50, 80, 100], rnd 65 picks
                        // server 1. If the totals stop below 100 and rnd lies past them, nothing
                        // is written and the previous choice stays. probability must not list more
                        // entries than availableServers.
                        if (rnd < probArr[index]) {
                            chosenServerPref.setValue(availableServers[index])
                            break
                        }
                    }

                } else {
                    chosenServerPref.setValue(firstRespondingServerPref.getValue())
                }

                if (logEnabled) println("MSG: ${chosenServerPref.getValue()}")
                // Configure url paths (depending on server)
                serverPreviewPathPref.setValue(chosenServerPref.getValue() + "appsData/" + this.getString(R.string.personal) + "/items/v0/previews/")
                // Both paths append to the chosen server string without a separator, so that
                // string must end in a slash.
                serverPicPathPref.setValue(chosenServerPref.getValue() + "appsData/" + this.getString(R.string.personal) + "/items/v0/pics/")
                // Keep the update management
                updateManagement = serverSettings.getJSONObject("updateManagement")
            }
        }

        //Save the number of pictures by category
        basicPicNr.setValue(basicItems.size)
        // The counts are stored after the loop, so they include only entries in the two item
        // ranges.
        premiumPicNr.setValue(premiumItems.size)

        //Sort the current item list
        sortItems()
    }

    /**
     * getString throws when the field is missing, which ends the whole parse.
     */
    private fun getJsonField(list: ArrayList<JSONObject>, position: Int, field: String): String {
        return list[position].getString(field)
    }

    inner class StoreInfo(var storeName: String, var enabled: Boolean, var linkPic: String, var packageApp: String, var width: Float, var height: Float, var visible: Boolean, var onlyFor: Boolean)

    /**
     * enabled is reset on every call and set true only after downloadAdImage saves the picture, so
     * computeAdMode never sees an enabled banner before the file exists. With linkPic "none", the
     * other fields keep their earlier values.
     */
    private fun applyStoreInfo(jsonObject: JSONObject) {
        storeInfo.storeName = getJsonString(jsonObject, "storeName")
        storeInfo.enabled = false
        storeInfo.linkPic = "none"
        if (getJsonString(jsonObject, "linkPic") != "none") {
            storeInfo.linkPic = getJsonString(jsonObject, "linkPic")
            storeInfo.packageApp = getJsonString(jsonObject, "package")
            storeInfo.width = getJsonString(jsonObject, "width").toFloat()
            storeInfo.height = getJsonString(jsonObject, "height").toFloat()

            val appIds = getJsonString(jsonObject, "except_for")
            // A substring test on the raw except_for text for this app's R.string.personal value.
            storeInfo.visible = appIds.contains(this.getString(R.string.personal))

            val applicationIds = getJsonString(jsonObject, "only_for")
            // True if the same value appears in only_for, or if only_for contains all.
            storeInfo.onlyFor = applicationIds.contains(this.getString(R.string.personal)) || getJsonString(jsonObject, "only_for").contains("all")

            //DOWNLOAD AND SAVE IMAGE
            if (!storeInfo.visible && storeInfo.onlyFor) {
                downloadAdImage()
            }
        }
    }

    private fun getJsonString(jsonDirect: JSONObject, field: String): String {
        return jsonDirect.getString(field)
    }

    /**
     * Loads linkPic as a bitmap with a 4000 ms timeout and no disk or memory caching, then saves
     * it as a quality-100 JPEG to the private file picAds.jpg. The load is asynchronous, so
     * enabled turns true some time after applyStoreInfo returns, and stays false if the load
     * fails.
     */
    private fun downloadAdImage() {
        Glide.with(applicationContext)
                .setDefaultRequestOptions(RequestOptions().timeout(4000))
                .asBitmap()
                .load(storeInfo.linkPic)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        //Save Bitmap locally
                        try {
                            val outputStream = openFileOutput("picAds.jpg", Context.MODE_PRIVATE)
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)  //100-best quality
                            outputStream.close()
                            // Set only after compress and close finish without throwing.
                            storeInfo.enabled = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }

                    // Nothing keeps the bitmap after it is written, so there is nothing to
                    // release.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    /**
     * Unchanged input is skipped. The new string is saved before parsing, so on failure it is
     * replaced by the marker and will not be parsed again at startup.
     */
    fun updateStatistics(statsString: String) {
        //Updates the statistics if they changed
        if (statsString != statisticsPref.getValue()) {
            statisticsPref.setValue(statsString)
            try {
                parseStatistics(statsString)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                statisticsPref.setValue(" ")
            }

        }
    }

    //-- COMPUTE AD MODE
    fun computeAdMode(): Int {
        // Fresh means the link differs from the one saved at the previous call, and same means it
        // matches; both are false when linkPic is none.
        val freshNewLinkBool = (storeInfo.linkPic != "none") && (storeInfo.linkPic != oldLinkPicPref.getValue())
        val sameLinkNotNoneBool = (storeInfo.linkPic != "none") && (storeInfo.linkPic == oldLinkPicPref.getValue())
        //Updates
        oldLinkPicPref.setValue(storeInfo.linkPic)

        // Branches are checked in order, so the link tests apply only once enabled is true. A
        // fresh link resets the start count and click flag, then returns codeTwo. Example: same
        // link, not clicked, count 4 gives codeTwo; count 5 with initialized true and rate-us not
        // clicked gives codeOne.
        return when {
            //Returns the third code if the app is not initialized or rateUs has been clicked
            !(storeInfo.enabled) -> if (!initialized || rateUsClickedPref.getValue()) codeThree else codeOne
            freshNewLinkBool -> {
                appStartCountPref.setValue(1)
                homeAdsClickedPref.setValue(false)
                codeTwo
            }
            sameLinkNotNoneBool -> {
                if (!homeAdsClickedPref.getValue()) {
                    if (isEvenStartCount()) {
                        codeTwo
                    } else {
                        if (initialized && !rateUsClickedPref.getValue()) codeOne else codeThree
                    }
                } else {
                    if (initialized && !rateUsClickedPref.getValue()) codeOne else codeThree
                }
            }
            else -> //third case
                codeThree
        }
    }


}
