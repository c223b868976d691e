/*
 * Sends fire-and-forget POST requests through RequestManager for install counts and for item like
 * or download counters, and fetches app data by asking every catalogue server in parallel.
 * fetchData keeps the first server whose JSON reply has error false, records that server, hands
 * the message array to AppConfig and calls onComplete. onError runs once every server has failed,
 * whether by a network error or by a bad reply.
 */
package app.wallpaper

import android.content.Context
import com.sytenia.butterflies.live.wallpaper.R
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import java.util.HashMap

class ServerApi(private val context: Context) {

    private val personal = context.getString(R.string.personal)
    private val testPersonal = context.getString(R.string.testPersonal)

    // the system property catalogue.server (e.g. the local stand-in in stubs/server) replaces all three
    private val servers = System.getProperty("catalogue.server")?.let { arrayOf(it, it, it) } ?: arrayOf(
        "https://203.0.113.1/",
        "https://203.0.113.2/",
        "https://203.0.113.3/"
    )

    /**
     * Server-relative path built from R.string.personal, shared by the item counters and data
     * fetches.
     */
    private val path = "appsData/$personal/commands/"

    /**
     * Counter updates always go to the first server only.
     */
    private val likesUrl = "${servers[0]}${path}increment_likes.php"
    private val downloadsUrl = "${servers[0]}${path}increment_downloads.php"

    fun drainQueue() {
        RequestManager.getInstance(context).cancelAll()
    }

    /**
     * Volley sends the map returned by getParams as the form-encoded POST body; the three request
     * classes differ only in name.
     */
    class InstallsRequest(
            url: String,
            private val params: HashMap<String, String>,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {
        override fun getParams(): Map<String, String> = params
    }

    fun sendInstalls() {
        val params = HashMap<String, String>()
        params["dbName"] = "installs"
        params["table"] = personal
        // Installs go to the stored main server rather than to the servers array, and both
        // outcomes are ignored.
        val installsUrl = AppConfig.get(context).theMainServerPref.getValue() + "installs.php"
        val onInstallsSuccess = Response.Listener<String> { }
        val onInstallsError = Response.ErrorListener { }
        RequestManager.getInstance(context)
            .add(InstallsRequest(installsUrl, params, onInstallsSuccess, onInstallsError))
    }

    class ItemRequest(
            url: String,
            private val params: HashMap<String, String>,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {
        override fun getParams(): Map<String, String> = params
    }

    fun requestItem(kind: Int, id: Int) {
        val params = HashMap<String, String>()
        var url = ""
        params["id"] = id.toString()
        params["dbName"] = "apps_$testPersonal"
        params["table"] = "items"

        // kind is compared with the companion ids, which are 0 for likes and 1 for downloads.
        if (kind == likesId) {
            url = likesUrl
        } else if (kind == downloadsId) {
            url = downloadsUrl
        }

        val onItemSuccess = Response.Listener<String> { }
        val onItemError = Response.ErrorListener { }
        RequestManager.getInstance(context).add(ItemRequest(url, params, onItemSuccess, onItemError))
    }

    class DataRequest(
            url: String,
            private val params: HashMap<String, String>,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {
        override fun getParams(): Map<String, String> = params
    }

    fun fetchData(id: String, onComplete: () -> Unit, onError: () -> Unit) {

        val params = HashMap<String, String>()
        params["id"] = id
        params["dbName"] = "apps_$testPersonal"

        // These are shared by the callbacks below: responseReceived blocks later replies after a
        // success, and the two counters add up failures of either kind.
        var responseReceived = false
        var jsonError = 0
        var responseError = 0

        // every server is asked; onError runs only once all of them have failed
        @Synchronized
        fun isLastFailure(): Boolean {
            // Counts a bad reply. With three servers, a network error gives 0 + 1, an error:true
            // reply makes 1 + 1, and an unparsable third reply makes 2 + 1 = 3, which fires
            // onError.
            return ++jsonError + responseError == servers.size
        }

        @Synchronized
        fun isLastError(): Boolean {
            return ++responseError + jsonError == servers.size
        }

        // the first server answering without error is kept
        @Synchronized
        fun onResponseReceived(response: String, i: Int) {
            // Replies that arrive after a success are dropped without being counted.
            if (!responseReceived) {
                try {
                    val jsonObj = JSONObject(response)
                    // getBoolean throws when error is missing or not a boolean, which lands in the
                    // catch and counts as a failure.
                    val noError = !jsonObj.getBoolean("error")
                    if (noError) {
                        responseReceived = true
                        val appContext = context.applicationContext
                        val config = AppConfig.get(appContext)
                        // The index i captured per request identifies which server answered first.
                        config.firstRespondingServerPref.setValue(servers[i])
                        val messageArray = jsonObj.getJSONArray("message").toString()
                        config.updateStatistics(messageArray)
                        onComplete()
                    } else {
                        if (isLastFailure()) {
                            onError()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    if (isLastFailure()) {
                        // Only the exception from the final failure is sent to Crashlytics;
                        // earlier ones are only printed.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        onError()
                    }
                }

            }
        }

        for (i in servers.indices) {
            val url = "${servers[i]}${path}get_data.php"
            val onResponse = Response.Listener<String> { s -> onResponseReceived(s, i) }
            // Network and HTTP failures are counted apart from bad replies but toward the same
            // total.
            val onErrorResponse = Response.ErrorListener {
                if (isLastError()) {
                    onError()
                }
            }
            val request = DataRequest(url, params, onResponse, onErrorResponse)
            RequestManager.getInstance(context).add(request)
        }
    }

    companion object {
        private var instanceCount = 0
        private val likesId: Int
        private val downloadsId: Int

        /**
         * Runs once when the companion initialises, so likesId is 0 and downloadsId is 1.
         */
        init {
            likesId = instanceCount++
            downloadsId = instanceCount++
        }

        fun getDownloadsId() = downloadsId

        fun getLikesId() = likesId

    }

}
