/*
 * Holds one shared Volley queue, built lazily from the application context, and can cancel every
 * pending request.
 */
package app.wallpaper

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class RequestManager(context: Context) {

  private val requestQueue: RequestQueue by lazy {
    Volley.newRequestQueue(context.applicationContext)
  }

  fun <T> add(req: Request<T>) {
    requestQueue.add(req)
  }

  fun cancelAll() {
    requestQueue.cancelAll(RequestQueue.RequestFilter { true })
  }

  companion object {
    @Volatile
    private var instance: RequestManager? = null

    /**
     * Double-checked locking on the volatile field means concurrent first calls still create only
     * one instance.
     */
    fun getInstance(context: Context): RequestManager =
      instance ?: synchronized(this) {
        instance ?: RequestManager(context).also { instance = it }
      }
  }
}
