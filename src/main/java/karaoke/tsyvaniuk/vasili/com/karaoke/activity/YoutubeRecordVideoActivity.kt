/*
 * Plays a cued YouTube video while recording the front camera and microphone to an MP4, then asks
 * for a title and either saves the take as a Realm record or deletes the file. Control runs
 * through the player's callbacks: the start button calls play(), onVideoStarted launches a
 * background task that opens the camera and starts the MediaRecorder, and a pause or the video's
 * end stops recording and shows the save dialog. The recorder and camera fields are shared between
 * the main thread and that task; both release methods and the preparation hold the activity's
 * monitor. Pausing the activity releases both and closes it.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.annotation.TargetApi
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.media.ThumbnailUtils
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.AsyncTask
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.content.DialogInterface
import android.content.Intent

import com.flurry.android.FlurryAgent
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import javax.inject.Inject

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.app
import karaoke.tsyvaniuk.vasili.com.karaoke.media.CameraHelper
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil

import org.apache.commons.io.FileUtils

class YoutubeRecordVideoActivity : YouTubeFailureRecoveryActivity() {


    companion object {
        private val realmConfig: RealmConfiguration? = null
        private var TAG = "YoutebePlayerActivity"
    }

    private var playerView: YouTubePlayerView? = null
    private var player: YouTubePlayer? = null
    private var isInit = false

    private var recordStartIv: ImageView? = null
    private var recordStopIv: ImageView? = null

    @Inject
    lateinit var realm: Realm

    private var mMediaRecorder: MediaRecorder? = null
    private var prepareTask: AsyncTask<Void, Void, Boolean>? = null
    private var mPreview: TextureView? = null
    private var mCamera: Camera? = null
    private var id: String = "HpFZw8YOwBs"
    private var pic: String = ""
    private var title: String = ""
    private var playerStateChangeListener: MyPlayerStateChangeListener? = null
    private var playbackEventListener: MyPlaybackEventListener? = null

    private var chronometer: Chronometer? = null

    /**
     * Set by prepareVideoRecorder before the file is created; saveRecord, getThumbnailPath and
     * deleteFile read it, so it stays null until a recording has been attempted.
     */
    private var filePath: String? = null


    /**
     * Day, month, two-digit year, hour on the 12-hour clock (hh, 01 to 12), minutes and seconds
     * joined by underscores after "track_"; prepareVideoRecorder appends ".mp4".
     */
    fun getFileName(): String {
        val dateFormat = SimpleDateFormat("dd_MM_yy_hh_mm_ss")
        val date = Calendar.getInstance()
        return "track_" + dateFormat.format(date.time)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_video)
        app.component?.inject(this)
        // The three extras go into non-null String fields, so Kotlin's null check on these
        // assignments throws if the intent lacks any of them.
        id = intent.getStringExtra(AppUtil.SONG_ID_KEY)
        pic = intent.getStringExtra(AppUtil.PIC_KEY)
        title = intent.getStringExtra(AppUtil.SONG_TITLE)

        initUi()
        playerStateChangeListener = MyPlayerStateChangeListener()
        playbackEventListener = MyPlaybackEventListener()
    }

    private fun initUi() {
        playerView = findViewById<YouTubePlayerView>(R.id.playerView)

        try {
            // A failure here is only logged; the activity stays open without a player, and isInit
            // remains false, so back presses are swallowed.
            playerView!!.initialize("YOUR_YOUTUBE_API_KEY", this)
        } catch (e: Exception) {
            FlurryAgent.logEvent("YoutubeRecordVideoActivity IllegalStateException")
        }
        mPreview = findViewById<TextureView>(R.id.surface_view)

        recordStartIv = findViewById<ImageView>(R.id.recordStartIv)
        recordStopIv = findViewById<ImageView>(R.id.recordStopIv)

        recordStartIv!!.setOnClickListener {
            onRecordStartClick()
        }
        recordStopIv!!.setOnClickListener {
            onRecordStopClick()
        }

        chronometer = findViewById<Chronometer>(R.id.chronometer)
    }


    private fun onRecordStopClick() {
        // Recording is not stopped here directly: pausing the player fires
        // MyPlaybackEventListener.onPaused, which stops the recorder and shows the save dialog.
        player!!.pause()
        recordStopIv!!.visibility = View.GONE
        recordStartIv!!.visibility = View.VISIBLE
        // The start button comes back visible but disabled, so a second take cannot begin after
        // stopping.
        recordStartIv!!.setEnabled(false)
        chronometer!!.stop()
    }

    private fun onRecordStartClick() {
        // Recording starts only when the player reports onVideoStarted, not on this click.
        player!!.play()
        recordStartIv!!.visibility = View.GONE
        recordStopIv!!.visibility = View.VISIBLE
    }


    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider? {
        return null
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
        player = youTubePlayer
        player!!.setFullscreen(false)
        //Подписываемся на два слушателя. Не обязательно на оба.

        player!!.setPlayerStateChangeListener(playerStateChangeListener)
        player!!.setPlaybackEventListener(playbackEventListener)
        player!!.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
        isInit = true
        // cueVideo loads the video without playing it; playback and recording wait for the start
        // button.
        playVideo()
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        super.onInitializationFailure(provider, errorReason)
        // isInit stays false here, so onBackPressed ignores back presses while the activity
        // closes.
        isInit = false
        FlurryAgent.logEvent("YouTube player init failure. Exit app")
        /*При фейле плеера показываем сообщение об ошибке
        и закрываем эту Activity*/
        finish()
    }

    override fun onBackPressed() {
        // Back is ignored until the player has initialized successfully.
        if (isInit) {
            super.onBackPressed()
        } else
            FlurryAgent.logEvent("Back pressed when player not init")
    }

    private fun playVideo() {
        player!!.cueVideo(id)
    }

    private fun recordSound() {
        // The task is kept so stopRecord can cancel it before it takes the activity's lock.
        prepareTask = MediaPrepareTask().execute(null, null, null)
    }

    /**
     * A prepare task that has not begun never opens the camera; one that has is waited for (both
     * hold the activity's lock), so what it opened is released here and by releaseCamera.
     */
    private fun stopRecord() {
        prepareTask?.cancel(false)
        releaseMediaRecorder()
    }

    fun saveRecord() {
        // Realm only allows createObject inside a write transaction, so the object's fields are
        // filled between begin and commit.
        realm.beginTransaction()
        realm.createObject(Record::class.java).apply {
            youtubeId = id
            songPath = filePath
            pic = this@YoutubeRecordVideoActivity.pic
            title = this@YoutubeRecordVideoActivity.title
            isNoHeadSet = true
            uploadTime = System.currentTimeMillis()
            // Decodes a frame from the video and writes a PNG during the transaction; null when no
            // thumbnail could be produced.
            thumbnail = getThumbnailPath(filePath)
        }
        realm.commitTransaction()
    }

    private fun getThumbnailPath(filePath: String?): String? {
        // ThumbnailUtils returns null when no frame can be read; compress on that null then throws
        // inside the inner try and the method returns null.
        val thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND)
        var out: FileOutputStream? = null
        var path: String? = null

        // Local helper so the inner finally can close whichever stream was opened; a close failure
        // is only printed.
        fun closeOut() {
            if (out != null)
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
        }

        try {
            // A random UUID names each thumbnail, so repeated saves never overwrite one another.
            path = "${AppUtil.THUMBNAILS_DIRECTORY}/${UUID.randomUUID()}.png"
            out = FileOutputStream(path)
            // PNG is a lossless format, the compression factor (100) is ignored
            try {
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                closeOut()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return path
    }

    override fun onPause() {
        super.onPause()
        // Releases are null-guarded, so calling them after stopRecord has already released the
        // recorder is harmless; finish means a paused activity never resumes a recording.
        stopRecord()
        releaseMediaRecorder()
        releaseCamera()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs again in case the camera was opened after onPause released it; the null check makes
        // a second call a no-op.
        releaseCamera()
    }


    /**
     * Only onPaused acts on the activity; the state strings are kept for logging.
     */
    private inner class MyPlaybackEventListener : YouTubePlayer.PlaybackEventListener {
        internal var playbackState = "NOT_PLAYING"
        internal var bufferingState = ""
        internal var isPlaying = false
        override fun onPlaying() {
            playbackState = "PLAYING1"
            Log.d(TAG, playbackState)
        }

        override fun onBuffering(isBuffering: Boolean) {
            bufferingState = if (isBuffering) "(BUFFERING)" else ""
        }

        override fun onStopped() {
            playbackState = "STOPPED"
        }

        /**
         * Fires for any pause the player reports, including the one from the stop button.
         */
        override fun onPaused() {
            playbackState = "PAUSED"
            stopRecord()
            chronometer!!.stop()
            recordStopIv!!.visibility = View.GONE
            recordStartIv!!.visibility = View.VISIBLE
            showDialog()
            // The camera is released after the recorder that was using it; stopRecord has already
            // released the recorder, so the later call does nothing.
            releaseCamera()
            releaseMediaRecorder()
        }

        override fun onSeekTo(endPositionMillis: Int) {
            Log.d(TAG, "position" + endPositionMillis)

        }
    }

    private inner class MyPlayerStateChangeListener : YouTubePlayer.PlayerStateChangeListener {
        internal var playerState = "UNINITIALIZED"
        override fun onLoading() {
            playerState = "LOADING"
        }

        override fun onLoaded(videoId: String) {
            playerState = String.format("LOADED %s", videoId)

            // While recording, the stop button is showing, so the start button is not brought back
            // on top of it.
            if (recordStopIv!!.visibility != View.VISIBLE)
                recordStartIv!!.visibility = View.VISIBLE
        }

        override fun onAdStarted() {
            playerState = "AD_STARTED"
        }

        override fun onVideoStarted() {
            playerState = "VIDEO_STARTED"
            // Launches MediaPrepareTask; the chronometer starts at once, before the recorder has
            // actually started.
            recordSound()
            recordStartIv!!.visibility = View.GONE
            recordStopIv!!.visibility = View.VISIBLE
            startChronometer()
        }

        override fun onVideoEnded() {
            playerState = "VIDEO_ENDED"
            stopRecord()
            chronometer!!.stop()
            // The same save dialog as a manual stop, shown when the video plays to its end.
            showDialog()
            releaseMediaRecorder()
            releaseCamera()
        }

        override fun onError(reason: YouTubePlayer.ErrorReason) {
            playerState = String.format("ERROR (%s)", reason)
            // Only the recorder is released here; the camera stays open until onPause or
            // onDestroy.
            releaseMediaRecorder()
        }
    }


    @TargetApi(11)
    private fun prepareVideoRecorder(): Boolean {

        var mProfile: CamcorderProfile? = null
        val fileName = getFileName()
        // Every take writes to a new time-stamped file under AppUtil.ROOT_DIRECTORY.
        filePath = AppUtil.ROOT_DIRECTORY + "/" + fileName + ".mp4"

        try {
            File(filePath!!).createNewFile()

            mCamera = CameraHelper.getDefaultFrontFacingCameraInstance()
            val params = mCamera!!.getParameters()
            val supportedPreviewSizes = params.getSupportedPreviewSizes()
            val supportedVideoSizes = params.getSupportedVideoSizes()
            // The preview size is picked by CameraHelper from the camera's supported video and
            // preview sizes and the TextureView's current size.
            val previewSize = CameraHelper.getOptimalVideoSize(supportedVideoSizes, supportedPreviewSizes,
                    mPreview!!.getWidth(), mPreview!!.getHeight())
            // The high-quality profile supplies codecs and bit rates; only its frame size is
            // overridden so the recording matches the preview size set on the camera.
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
            mProfile.videoFrameWidth = previewSize!!.width
            mProfile.videoFrameHeight = previewSize.height

            params.setPreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight)
            mCamera!!.parameters = params
            mCamera!!.setPreviewTexture(mPreview!!.surfaceTexture)


            mMediaRecorder = MediaRecorder()

            // Android requires the camera to be unlocked before MediaRecorder.setCamera can use
            // it.
            mCamera!!.unlock()
            mMediaRecorder!!.setCamera(mCamera)

            // MediaRecorder needs sources set before setProfile and the output file set before
            // prepare, which is the order here.
            mMediaRecorder!!.let {
                it.setAudioSource(MediaRecorder.AudioSource.MIC)
                it.setVideoSource(MediaRecorder.VideoSource.CAMERA)
                it.setProfile(mProfile)
                it.setOutputFile(filePath)
            }

            mMediaRecorder!!.prepare()
        } catch (e: Exception) {
            Log.d(TAG, "prepair failed MediaRecorder: " + e.message)
            e.printStackTrace()
            // Any failure from file creation through prepare releases both the recorder and the
            // camera, so a false result leaves nothing open.
            releaseMediaRecorder()
            releaseCamera()
            return false
        }

        return true
    }

    @Synchronized
    private fun releaseMediaRecorder() {
        // Holds the activity's lock, so a call from the main thread waits for a running
        // preparation and then releases whatever recorder it created; a null field makes repeat
        // calls no-ops.
        if (mMediaRecorder != null) {
            mMediaRecorder?.reset()
            mMediaRecorder?.release()
            mMediaRecorder = null
        }
    }

    @Synchronized
    private fun releaseCamera() {
        // Same lock and null guard as releaseMediaRecorder, so camera release never overlaps
        // prepareVideoRecorder.
        if (mCamera != null) {
            mCamera?.release()
            mCamera = null
        }
    }

    /**
     * Keeps camera opening and recorder preparation off the main thread. It returns false when
     * prepare or start() fails, after releasing everything.
     */
    inner class MediaPrepareTask : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg voids: Void): Boolean? {
            synchronized(this@YoutubeRecordVideoActivity) {
                // Checked under the lock, so a stopRecord that cancelled the task before it got
                // the lock stops it from opening the camera.
                if (isCancelled) return false
                if (prepareVideoRecorder()) {
                    try {
                        mMediaRecorder!!.start()
                        Log.d(TAG, "start record")
                    } catch (e: Exception) {
                        Log.d(TAG, "Video start failed")
                        releaseMediaRecorder()
                        releaseCamera()
                        return false
                    }
                } else {
                    releaseMediaRecorder()
                    releaseCamera()
                    return false
                }
                return true
            }
        }

        /**
         * A failed prepare or start closes the activity.
         */
        override fun onPostExecute(result: Boolean?) {
            // doInBackground always returns a non-null Boolean; AsyncTask skips onPostExecute for
            // a cancelled task and calls onCancelled instead.
            if (!result!!) {
                finish()
            }
        }
    }

    private fun showDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(resources.getString(R.string.recordSaveConfirm))
        val inputEt = EditText(this)

        val date = Calendar.getInstance()
        // The default title is "Video " followed by Date.toString of the current time, overwriting
        // the title passed in the intent.
        title = "Video " + date.time
        inputEt.setText(title)
        dialogBuilder.setView(inputEt)
        // Null listeners only create the buttons; the real handlers are attached once the dialog
        // is shown, when getButton can return them.
        dialogBuilder.setPositiveButton(resources.getString(R.string.yes), null)
        dialogBuilder.setNegativeButton(resources.getString(R.string.no), null)
        val dialog = dialogBuilder.create()


        // Buttons get their own listeners so that a click does not close the dialog by itself
        dialog.setOnShowListener { dialogInterface ->
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                val newTitle = inputEt.text.toString()
                // An empty entry keeps the default title rather than saving a blank one.
                if (!TextUtils.isEmpty(newTitle))
                    title = newTitle
                // The record is committed before navigating to MainActivity, which is opened with
                // the records fragment extra.
                saveRecord()
                dialogInterface.dismiss()
                startMainActivity()
                FlurryAgent.logEvent("Dialog record video save yes")
                finish()
            }

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener {
                FlurryAgent.logEvent("Dialog record video save no")
                // Removes the recorded MP4 so a rejected take leaves no file behind.
                deleteFile()
                finish()
                dialogInterface.dismiss()
            }
        }
        // Not cancelable, so the user must choose yes or no; back or an outside tap cannot leave
        // the file unresolved.
        dialog.setCancelable(false)
        dialog.show()
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(AppUtil.RECORDSFRAGMENT, AppUtil.RECORDSFRAGMENT)
        startActivity(intent)
    }

    fun deleteFile() {
        try {
            // forceDelete throws when the file is missing, and a null filePath throws on !!; both
            // are only printed.
            FileUtils.forceDelete(File(filePath!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startChronometer() {
        chronometer!!.visibility = View.VISIBLE
        // Setting the base to the current elapsed time makes the display start from zero for each
        // take.
        chronometer!!.base = SystemClock.elapsedRealtime()
        chronometer!!.start()
    }
}
