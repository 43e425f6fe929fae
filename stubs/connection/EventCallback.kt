// Stand-in for the Firebase Realtime Database write-completion callback of a restored write.
package connection

import database.Repository
import database.WriteRecord

class EventCallback(
    @JvmField val repo: Repository,
    @JvmField val record: WriteRecord,
    @JvmField val kind: Int,
    @JvmField val flag: Boolean
)
