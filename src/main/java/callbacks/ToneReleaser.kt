package callbacks

import android.media.ToneGenerator

/** Frees the timer's tone generator once its tone has played (kind 0). */
class ToneReleaser(private val tone: ToneGenerator, kind: Int) : Runnable {
    override fun run() {
        tone.release()
    }
}
