/*
 * Gives activities typed access to KaraokeApplication; the cast fails for any other application
 * class.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.extensions

import android.app.Activity
import karaoke.tsyvaniuk.vasili.com.karaoke.KaraokeApplication

val Activity.app: KaraokeApplication
    get() = application as KaraokeApplication
