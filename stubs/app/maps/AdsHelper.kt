// Stand-in for the app's hidden decoder of its packed image data (dataimages/, databutterflies/).
// No packed data ships and none is decoded here: every call refuses. AppConfig.isReady keeps the
// app on its plain assets whenever the APK holds no packed data.
package app.maps

object AdsHelper {
    fun decode(bytes: ByteArray): ByteArray =
        throw UnsupportedOperationException("packed data is not supported: ${bytes.size} bytes refused")
}
