/*
 * Base activity for screens that hold a chosen YouTube Item and let the user pick what to do with
 * it. showDialog offers three actions: audio record, just sing, and video record. Both record
 * actions first pass a permission check. On API 23 and later, that check either requests the
 * missing permissions and returns false, or creates the storage files and returns true. Each start
 * method copies the item's video id, medium thumbnail URL and title into intent extras. It then
 * starts its target activity, finishes this one and suppresses the transition animation.
 * Subclasses must set `item` before the record paths run, while startSingActivity uses the item it
 * is given.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.flurry.android.FlurryAgent
import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Item
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil
import java.io.File
import java.io.IOException

open class BaseVideoActivity : AppCompatActivity() {
    /**
     * Read with !! by startPlayerActivity and startVideoPlayerActivity, so those throw if it is
     * still null.
     */
    protected var item: Item? = null

    companion object {
        /**
         * Request codes that tell the audio-only permission request (1) apart from the video one
         * (2) when results come back.
         */
        private var RECORD_AUDIO_REQUEST = 1
        private var RECORD_VIDEO_REQUEST = 2
    }

    fun startPlayerActivity() {
        val id = item!!.id.videoId
        val pic = item!!.snippet.thumbnails.medium.url
        val title = item!!.snippet.title

        val intent = Intent(this, YoutubeRecordActivity::class.java)
        intent.putExtra(AppUtil.SONG_ID_KEY, id)
        intent.putExtra(AppUtil.PIC_KEY, pic)
        intent.putExtra(AppUtil.SONG_TITLE, title)
        startActivity(intent)
        // Finishing after startActivity removes this screen from the back stack, and
        // overridePendingTransition(0, 0) must follow it to cancel the animation.
        finish()
        overridePendingTransition(0, 0)
    }

    fun startVideoPlayerActivity() {
        val id = item!!.id.videoId
        val pic = item!!.snippet.thumbnails.medium.url
        val title = item!!.snippet.title

        val intent = Intent(this, YoutubeRecordVideoActivity::class.java)
        intent.putExtra(AppUtil.SONG_ID_KEY, id)
        intent.putExtra(AppUtil.PIC_KEY, pic)
        intent.putExtra(AppUtil.SONG_TITLE, title)
        startActivity(intent)
        finish()
        overridePendingTransition(0, 0)
    }


    fun showDialog(item: Item?) {
        FlurryAgent.logEvent("Total record or sing dialog shown")
        val alertDialogBuilder = AlertDialog.Builder(this)
        // Buttons get null listeners here and are wired in setOnShowListener, because getButton
        // returns them only once the dialog is shown. A listener set there also replaces the
        // default auto-dismiss.
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.record), null)
        alertDialogBuilder.setNeutralButton(resources.getString(R.string.justSing), null)
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.videoRecord), null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setOnShowListener { dialog ->
            val startAudioRecordButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            startAudioRecordButton.setOnClickListener {
                // When false, permissions were just requested and the dialog stays open, so the
                // user taps again after granting.
                if (checkAudioPermissions()) {
                    dialog.dismiss()
                    startPlayerActivity()
                    FlurryAgent.logEvent("Start RecordActivity")
                }
            }
            val startSingButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            startSingButton.setOnClickListener {
                // Uses the dialog's item parameter rather than the `item` field.
                startSingActivity(item)
                dialog.dismiss()
                FlurryAgent.logEvent("Start SingActivity")
            }
            val startVideoButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            // Video recording needs a front camera. The button is hidden when hasFrontCamera() is false.
            if (!hasFrontCamera()) {
                // GONE hides the button and removes its space; the click listener below is still
                // attached but cannot be reached.
                startVideoButton.visibility = View.GONE
                FlurryAgent.logEvent("Device has no front camera")
            }
            startVideoButton.setOnClickListener {
                if (checkVideoPermissions()) {
                    dialog.dismiss()
                    startVideoPlayerActivity()
                    FlurryAgent.logEvent("Start RecordVideoActivity")
                }
            }
        }
        alertDialog.show()
    }

    /**
     * Example: on API 23+ with RECORD_AUDIO granted but storage not, both permissions are
     * requested with code 1 and false is returned. Below API 23, permissions come with
     * installation, so it returns true without calling createDirs.
     */
    internal fun checkAudioPermissions(): Boolean {
        val check: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), RECORD_AUDIO_REQUEST)
                return false
            } else {
                Log.d("Home", "Already granted access")
                createDirs()
                check = true
            }
        } else {
            check = true
        }
        return check
    }

    /**
     * Same as the audio check plus CAMERA; if any of the three is missing, all three are requested
     * with code 2.
     */
    fun checkVideoPermissions(): Boolean {
        val check: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), RECORD_VIDEO_REQUEST)
                return false
            } else {
                Log.d("Home", "Already granted access")
                createDirs()
                check = true
            }
        } else {
            check = true
        }
        return check
    }

    /**
     * Repeats the application's startup storage steps once storage permission is confirmed. mkdirs
     * does nothing for existing directories and createNewFile keeps an existing file, so calling
     * it on every check does no harm.
     */
    fun createDirs() {
        try {
            File(AppUtil.ROOT_DIRECTORY).mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            File(AppUtil.THUMBNAILS_DIRECTORY).mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            File(AppUtil.TEMP_AUTOCOMPLETE_FILE_PATH).createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun startSingActivity(item: Item?) {
        // !! throws on a null item; after it, Kotlin smart-casts `item` to non-null for the next
        // two lines.
        val id = item!!.id.videoId
        val pic = item.snippet.thumbnails.medium.url
        val title = item.snippet.title
        val intent = Intent(this, YoutubeSingActivity::class.java)
        intent.putExtra(AppUtil.SONG_ID_KEY, id)
        intent.putExtra(AppUtil.PIC_KEY, pic)
        intent.putExtra(AppUtil.SONG_TITLE, title)
        startActivity(intent)
        finish()
        overridePendingTransition(0, 0)
    }

    fun hasFrontCamera(): Boolean {
        // Asks the system package manager whether the device declares a front-facing camera.
        return packageManager.hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT)
    }

}
