/*
 * Decides whether to show an in-app update prompt, then shows a dialog that opens the store page
 * for a package. checkForUpdate reads AppConfig.updateManagement and
 * AppSettings.accessor.notification. A notification whose type matches dialogMessageKey supplies
 * the message, button text and store link and takes precedence over the server flags. Otherwise
 * the server must request an update and give versionToCheck above 12, and sendOnlyTo must be
 * "none" or this app's package. With blockUI set, both the exit button and a cancel finish the
 * activity.
 */
package app.butterfly.popup

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import androidx.core.content.ContextCompat
import com.sytenia.butterflies.live.wallpaper.customs.GenericView
import app.ui.binding.UpdateAppDialogBinding
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.UrlOpener
import org.json.JSONObject

class UpdateDialog {

    fun isActive(activity: Activity): Boolean {
        // True while the activity is neither finishing nor destroyed; showUpdateDialog returns
        // without showing anything otherwise.
        return activity.isAlive
    }

    private val Activity.isAlive: Boolean
        get() = !(isFinishing || isDestroyed)

    private fun showUpdateDialog(
        updateManagementData: JSONObject,
        activity: Activity,
        newReceivedNotification: Boolean,
        dialogMessage: String?,
        buttonText: String?,
        storeLink: String?
    ) {
        if (!activity.isAlive) return

        // Only the exact string "true" blocks the UI. Absent keys (no server answer yet) read as
        // not blocking, no message and no package.
        val blockUIValue = updateManagementData.optString("blockUI") == "true"
        // The "none" default leaves the layout's own text in place when no optional message is
        // sent.
        val optionalMessage = updateManagementData.optString("optionalMessage", "none")
        val storePackageToUpdate = updateManagementData.optString("storePackageToUpdate")
        val binding = UpdateAppDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // A notification's message replaces the server's optionalMessage.
        if(newReceivedNotification){
            binding.updateText.text = dialogMessage
        }else{
            if(optionalMessage != "none"){
                binding.updateText.text = optionalMessage
            }
        }

        if (buttonText != null) {
            // A null buttonText keeps the layout's label, and the label is only reset when it
            // differs.
            if (binding.updateAppView.text != buttonText) {
                binding.updateAppView.setButtonText(buttonText)
            }
        }

        binding.exitUpdateView.setListener(object : GenericView.GenericViewListener {
            override fun onClick() {
                // Both active flags are checked, so a tap is ignored while either button's ripple
                // runs, which keeps exit and update from firing together.
                if (!binding.updateAppView.active && !binding.exitUpdateView.active) {
                    binding.exitUpdateView.setStateOff(true)
                }
            }

            override fun onRippleFinished(state: Boolean) {
                dialog.dismiss()
                // Under blockUI, leaving the prompt also finishes the activity; the alive check
                // skips finishing one that is already going away.
                if (activity.isAlive && blockUIValue) {
                    activity.finish()
                }
            }
        })

        binding.updateAppView.setListener(object : GenericView.GenericViewListener {
            override fun onClick() {
                if (!binding.updateAppView.active && !binding.exitUpdateView.active) {
                    binding.updateAppView.setStateOn(false)
                }
            }

            override fun onRippleFinished(state: Boolean) {
                // The target package is the notification's storeLink or the server's
                // storePackageToUpdate.
                val packageName = if (newReceivedNotification) storeLink else storePackageToUpdate
                 try {
                        ContextCompat.startActivity(
                            activity,
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$packageName")
                            ).setPackage("com.android.vending").apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            },
                            null
                        )
                    } catch(e: ActivityNotFoundException) {
                        UrlOpener(activity, "https://play.google.com/store/apps/details?id=$packageName")
                    }

                // The dialog closes after the store is opened, without finishing the activity even
                // under blockUI.
                dialog.dismiss()
            }
        })

        dialog.setOnCancelListener {
            // A back-key cancel follows the same blockUI rule as the exit button.
            if (activity.isAlive && blockUIValue) {
                activity.finish()
            }
        }
    }

    fun checkForUpdate(activity: Activity) {
        val appConfig = AppConfig.getInstance(activity.applicationContext)
        val updateManagementData = appConfig.updateManagement

        // updateManagement is {} until the server has answered: absent keys ask for no update.
        val requestUpdate = updateManagementData.optString("requestUpdate") == "true"
        // A numeric string counts as its number; a missing or non-numeric value as 0.
        val versionToCheck = updateManagementData.optInt("versionToCheck")
        val sendOnlyTo = updateManagementData.optString("sendOnlyTo")

        val notification = AppSettings.accessor.notification

        // Only a pending notification whose type equals dialogMessageKey counts here; any other
        // notification is ignored.
        val newReceivedNotification = notification != null && notification.type == AppSettings.accessor.dialogMessageKey

        var dialogMessage : String? = null
        var receivedStoreLink : String? = null
        var buttonText : String? = null

        if(newReceivedNotification){
            // The notification message is parsed as JSON with dialogMessage, storeLink and
            // buttonText keys, each read as a string.
            val jsonObject = JSONObject(notification!!.message!!)
            dialogMessage = jsonObject["dialogMessage"].toString()
            receivedStoreLink = jsonObject["storeLink"].toString()
            buttonText = jsonObject["buttonText"].toString()
        }

        if (newReceivedNotification) {

            // The notification path skips the requestUpdate, versionToCheck and sendOnlyTo checks.
            showUpdateDialog(updateManagementData, activity, newReceivedNotification, dialogMessage, buttonText, receivedStoreLink)

        } else if (requestUpdate) {
            // versionToCheck must be strictly above 12: 13 shows the prompt, while 12 or a missing
            // value (read as 0) does not.
            if (versionToCheck > 12) {
                // sendOnlyTo "none" targets every install; any other value shows the dialog only
                // when it equals this app's package name.
                if (sendOnlyTo != "none") {
                    if((sendOnlyTo == activity.packageName)) {
                        showUpdateDialog(updateManagementData, activity, newReceivedNotification, dialogMessage, buttonText, receivedStoreLink)
                    }
                } else {
                    showUpdateDialog(updateManagementData, activity, newReceivedNotification, dialogMessage, buttonText, receivedStoreLink)
                }
            }
        }
    }
}
