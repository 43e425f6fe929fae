package app.support

/** Takes the value a dialog choice hands on (DialogChoiceListener's last kind). */
interface ValueReceiver {
    fun receive(value: Any?)
}
