/*
 * onCreate calls super first and then registers FirebaseInitProvider under the authority
 * packageName plus ".firebaseinitprovider". Firebase is therefore initialized as part of
 * application creation.
 */
package host

import android.app.Application
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/**
 * The application under Robolectric, which does not start the manifest's content providers as Android
 * does: this starts FirebaseInitProvider, which sets up Firebase from res/values/firebase.xml.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
    }
}
