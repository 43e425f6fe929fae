package app.online

import app.robots.RoomSettings

/** What a new room is created with: the host's name and avatar, the settings and the silver robot. */
class RoomSetup(val name: String, val avatar: Int, val config: RoomSettings, val silver: Boolean)
