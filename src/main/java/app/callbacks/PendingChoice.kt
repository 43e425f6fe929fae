package app.callbacks

/** The value a dialog choice holds until DialogChoiceListener's last kind hands it to its receiver. */
class PendingChoice(val value: Any?)
