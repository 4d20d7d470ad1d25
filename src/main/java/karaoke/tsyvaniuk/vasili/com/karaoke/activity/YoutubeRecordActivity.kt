/*
 * Plays a YouTube video chosen through intent extras and records the microphone into a timestamped
 * MP4 file for as long as the video plays. When the video starts, a background task prepares and
 * starts a MediaRecorder. When the video is paused or ends, recording stops and a dialog asks for
 * a title: yes stores a Realm Record and opens MainActivity, no deletes the file. The recorder
 * field is shared between the UI thread and the task, and both touch it only while holding the
 * activity's monitor. Player initialization failure and onPause both finish the activity.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import com.flurry.android.FlurryAgent
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.app
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil
import org.apache.commons.io.FileUtils

class YoutubeRecordActivity : YouTubeFailureRecoveryActivity() {
    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider? {
        return null
    }

    private var playerView: YouTubePlayerView? = null
    /**
     * Created in onCreate and attached to the player only in onInitializationSuccess.
     */
    private var playerStateChangeListener: MyPlayerStateChangeListener? = null
    private var playbackEventListener: MyPlaybackEventListener? = null
    /**
     * Assigned on the task's thread in prepareAudioRecorder and cleared by releaseMediaRecorder,
     * so it is non-null only between a prepare and its release.
     */
    private var mMediaRecorder: MediaRecorder? = null
    /**
     * Only the latest task is kept, since each recordSound call replaces it; stopRecord cancels
     * it.
     */
    private var prepareTask: AsyncTask<Void, Void, Boolean>? = null

    /**
     * Overwritten in onCreate from the intent; cued in playVideo and stored in the saved Record.
     */
    private var id = "HpFZw8YOwBs"
    /**
     * Replaced in showDialog by "Audio " plus the current time, then by the user's text if that
     * text is not empty.
     */
    private var title = ""
    private var player: YouTubePlayer? = null
    private var pic = ""
    /**
     * Set only by the player init callbacks; onBackPressed reads it.
     */
    private var isInit = false
    /**
     * A new path is built on each prepare; saveRecord stores it and deleteFile removes it. It
     * stays null until a prepare has run.
     */
    private var filePath: String? = null
    /**
     * Filled by app.component.inject in onCreate; saveRecord depends on that.
     */
    @Inject
    lateinit var realm: Realm

    /**
     * Each read gives a new name. "hh" is the 12-hour clock, so 14:05:09 formats its time part as
     * 02_05_09.
     */
    val fileName: String
        get() {
            val sdf = SimpleDateFormat("dd_MM_yy_hh_mm_ss")
            val calendar = Calendar.getInstance()
            return "track_" + sdf.format(calendar.time)
        }

    companion object {
        private var TAG = "YoutebePlayerActivity"
        private var realmConfig: RealmConfiguration? = null

    }

    /**
     * Reads the wired-headset state at call time and logs a Flurry event on every read. saveRecord
     * calls it, so it reflects the moment of saving.
     */
    private val isHeadSetPluggedIn: Boolean
        get() {
            val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val isHeadSetPluggedIn = am.isWiredHeadsetOn
            FlurryAgent.logEvent("isHeadSetPlugedIn" + isHeadSetPluggedIn)
            return isHeadSetPluggedIn
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        app.component.inject(this)
        // The caller must supply all three extras. A missing one comes back null and fails the
        // assignment to these non-null String fields.
        id = intent.getStringExtra(AppUtil.SONG_ID_KEY)
        pic = intent.getStringExtra(AppUtil.PIC_KEY)
        title = intent.getStringExtra(AppUtil.SONG_TITLE)
        initUi()
        playerStateChangeListener = MyPlayerStateChangeListener()
        playbackEventListener = MyPlaybackEventListener()
    }

    /**
     * The result arrives through onInitializationSuccess or onInitializationFailure on this
     * activity. If initialize throws, the exception is only logged, isInit stays false and back
     * stays blocked.
     */
    private fun initUi() {
        playerView = findViewById<YouTubePlayerView>(R.id.playerView)
        try {
            playerView!!.initialize("YOUR_YOUTUBE_API_KEY", this)
        } catch (e: Exception) {
            FlurryAgent.logEvent("YoutubeRecordActivity IllegalStateException")
        }

    }

    /**
     * The player is configured before cueVideo. Cueing loads the video without playing it, so
     * recording waits until playback actually starts.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
        this.player = youTubePlayer
        player!!.setFullscreen(false)
        player!!.setPlayerStateChangeListener(playerStateChangeListener)
        player!!.setPlaybackEventListener(playbackEventListener)
        player!!.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
        isInit = true
        playVideo()
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        super.onInitializationFailure(provider, errorReason)
        isInit = false
        FlurryAgent.logEvent("YouTube player init failure. Exit app")
        finish()
    }

    /**
     * Until the player is ready, back presses are logged and otherwise ignored.
     */
    override fun onBackPressed() {
        if (isInit) {
            super.onBackPressed()
        } else {
            FlurryAgent.logEvent("Back pressed when player not init")
        }
    }

    private fun playVideo() {
        player!!.cueVideo(id)
    }

    /**
     * Prepare and start run off the UI thread. The handle is kept so stopRecord can cancel the
     * task.
     */
    private fun recordSound() {
        prepareTask = MediaPrepareTask().execute(null, null, null)
    }

    /**
     * A prepare task that has not begun never starts the recorder; one that has is waited for
     * (both hold the activity's lock), so the recorder it started is released here.
     */
    private fun stopRecord() {
        prepareTask?.cancel(false)
        releaseMediaRecorder()
    }

    /**
     * Only onPaused has an effect beyond state strings. A pause ends the session, because
     * recording is not resumed after one.
     */
    private inner class MyPlaybackEventListener : YouTubePlayer.PlaybackEventListener {
        internal var playbackState = "NOT_PLAYING"
        internal var bufferingState = ""
        internal var isPlaying = false

        override fun onPlaying() {
            playbackState = "PLAYING1"
            Log.d(TAG, playbackState)
        }

        override fun onPaused() {
            playbackState = "PAUSED"
            stopRecord()
            releaseMediaRecorder()
            showDialog()
        }

        override fun onStopped() {
            playbackState = "STOPPED"
        }

        override fun onBuffering(isBuffering: Boolean) {
            bufferingState = if (isBuffering) "(BUFFERING)" else ""
        }

        override fun onSeekTo(endPositionMillis: Int) {
            Log.d(TAG, "position" + endPositionMillis)
        }
    }

    /**
     * onVideoStarted begins recording and onVideoEnded ends it with the save dialog. onError only
     * releases the recorder, without a dialog.
     */
    private inner class MyPlayerStateChangeListener : YouTubePlayer.PlayerStateChangeListener {
        internal var playerState = "UNINITIALIZED"

        override fun onLoading() {
            playerState = "LOADING"
        }

        override fun onLoaded(videoId: String) {
            playerState = String.format("LOADED %s", videoId)
        }

        override fun onAdStarted() {
            playerState = "AD_STARTED"
        }

        override fun onVideoStarted() {
            playerState = "VIDEO_STARTED"
            recordSound()
        }

        override fun onVideoEnded() {
            playerState = "VIDEO_ENDED"
            stopRecord()
            releaseMediaRecorder()
            showDialog()
        }

        override fun onError(reason: YouTubePlayer.ErrorReason) {
            playerState = "ERROR ($reason)"
            // No save or delete follows here, so the file stays on disk unless a later pause or
            // end shows the dialog.
            releaseMediaRecorder()
        }
    }

    /**
     * Runs only inside MediaPrepareTask's lock. It returns false without a recorder if the file
     * cannot be created, and false with the recorder already released if prepare fails.
     */
    @TargetApi(11)
    private fun prepareAudioRecorder(): Boolean {
        filePath = AppUtil.ROOT_DIRECTORY + "/" + fileName + ".mp4"
        try {
            val file = File(filePath!!)
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        // 0 is the camera id; only the profile's audio bitrate, channels, sample rate and codec
        // are used.
        val cpHigh = CamcorderProfile
                .get(0, CamcorderProfile.QUALITY_HIGH)
        mMediaRecorder = MediaRecorder()
        // MediaRecorder requires this order: audio source, then output format, then encoder
        // settings and output file, then prepare.
        mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mMediaRecorder!!.setAudioEncodingBitRate(cpHigh.audioBitRate)
        mMediaRecorder!!.setAudioChannels(cpHigh.audioChannels)
        mMediaRecorder!!.setAudioSamplingRate(cpHigh.audioSampleRate)
        mMediaRecorder!!.setAudioEncoder(cpHigh.audioCodec)
        mMediaRecorder!!.setOutputFile(filePath)

        try {
            mMediaRecorder!!.prepare()
        } catch (e: IllegalStateException) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.message)
            releaseMediaRecorder()
            return false
        } catch (e: IOException) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.message)
            releaseMediaRecorder()
            return false
        }

        return true
    }

    /**
     * Holds the activity's monitor, the same one MediaPrepareTask locks, so a release cannot
     * interleave with prepare or start. A second call finds null and does nothing, which makes the
     * repeated calls in stopRecord's callers harmless.
     */
    @Synchronized
    private fun releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder!!.reset()
            mMediaRecorder!!.release()
            mMediaRecorder = null
        }
    }

    internal inner class MediaPrepareTask : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg voids: Void): Boolean? {
            synchronized(this@YoutubeRecordActivity) {
                // A task cancelled before it takes the lock never creates a recorder. A cancelled
                // AsyncTask delivers its result to onCancelled, not onPostExecute, so this false
                // does not finish the activity.
                if (isCancelled) return false
                if (prepareAudioRecorder()) {
                    try {
                        // start can throw even after a successful prepare; the recorder is then
                        // released.
                        mMediaRecorder!!.start()
                    } catch (e: Exception) {
                        releaseMediaRecorder()
                        return false
                    }

                    Log.d(TAG, "start record")
                } else {
                    // Failure paths in prepareAudioRecorder have already released the recorder, so
                    // this call finds null.
                    releaseMediaRecorder()
                    return false
                }
                return true
            }
        }

        override fun onPostExecute(result: Boolean?) {
            // A failed prepare or start ends the activity instead of leaving the video playing
            // without a recording.
            if (!result!!) {
                finish()
            }
        }
    }

    /**
     * Builds a new dialog on every call. Buttons get null listeners first because getButton
     * returns buttons only once the dialog is shown, and the real handlers are then set in the
     * show listener.
     */
    private fun showDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(resources.getString(R.string.recordSaveConfirm))
        val inputEt = EditText(this)
        val calendar = Calendar.getInstance()
        title = "Audio " + calendar.time
        inputEt.setText(title)
        alertDialogBuilder.setView(inputEt)
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.yes), null)
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.no), null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            val yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            yesButton.setOnClickListener(View.OnClickListener {
                // Empty input keeps the generated "Audio …" title.
                val newTitle = inputEt.text.toString()
                if (!TextUtils.isEmpty(newTitle)) {
                    title = newTitle
                }
                // The record is saved before the activity finishes, while realm and the fields are
                // still in use.
                saveRecord()
                dialog.dismiss()
                startMainActivity()
                FlurryAgent.logEvent("Dialog record save yes")
                finish()
            })

            val noButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            noButton.setOnClickListener(View.OnClickListener {
                FlurryAgent.logEvent("Dialog record save no")
                // deleteFile reports its own failures, so finishing always follows.
                deleteFile()
                finish()
                dialog.dismiss()
            })
        })

        // The user must pick yes or no; neither back nor an outside touch closes the dialog.
        alertDialog.setCancelable(false)
        try {
            alertDialog.show()
        } catch (e: Exception) {
            // failures to show the dialog are ignored
        }

    }

    internal fun startMainActivity() {
        val intent = Intent(this@YoutubeRecordActivity, MainActivity::class.java)
        // AppUtil.RECORDSFRAGMENT is passed as both the extra's key and its value.
        intent.putExtra(AppUtil.RECORDSFRAGMENT, AppUtil.RECORDSFRAGMENT)
        startActivity(intent)
    }

    /**
     * All fields are written in one transaction from this session's state. noHeadSet is the
     * inverse of the headset state at save time, and uploadTime is the save moment in
     * milliseconds.
     */
    internal fun saveRecord() {
        realm.beginTransaction()
        val record = realm.createObject(Record::class.java)
        record.setYoutubeId(id)
        record.setSongPath(filePath)
        record.setPic(pic)
        record.setTitle(title)
        record.setNoHeadSet(!isHeadSetPluggedIn)
        record.setUploadTime(System.currentTimeMillis())
        realm.commitTransaction()
    }

    internal fun deleteFile() {
        try {
            val file = File(filePath!!)
            // forceDelete throws when the file is missing. That exception, or one from a null
            // filePath, is only printed.
            FileUtils.forceDelete(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Leaving the foreground ends any recording and finishes the activity, so no recording session
     * survives a pause.
     */
    override fun onPause() {
        super.onPause()
        stopRecord()
        releaseMediaRecorder()
        finish()
    }
}
