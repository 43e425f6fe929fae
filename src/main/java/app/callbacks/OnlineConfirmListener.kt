package app.callbacks

/** The online menu's confirm button: DialogClickListener (mode 2 finishes the game). */
typealias OnlineConfirmListener = DialogClickListener
