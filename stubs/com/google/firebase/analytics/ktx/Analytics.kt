// Stand-in for the Firebase Analytics KTX extensions (firebase-analytics-ktx), which no registry here
// serves: it hands every call on to the real FirebaseAnalytics.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Takes only String values; the KTX ParametersBuilder also accepts Long, Double and Bundle
     * values.
     */
    fun param(key: String, value: String) = bundle.putString(key, value)
}
