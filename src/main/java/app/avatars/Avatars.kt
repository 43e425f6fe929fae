package app.avatars

import app.robots.Target
import app.ui.helpers.ProfileUtil

/** Tells which robot a target is for; the online screen's name for ProfileUtil.describeAvatar. */
fun describeAvatar(target: Target): String = ProfileUtil.describeAvatar(target)
