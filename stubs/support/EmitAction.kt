// Stand-in for the kotlinx.coroutines undispatched emit block (downstream collector).
package support

import app.flow.RoomCallback

class EmitAction(@JvmField val downstream: RoomCallback, continuation: Any?, label: Int)
