// Stand-in for the Firebase Realtime Database write-completion callback of a restored write.
package connection

import database.Repository
import database.WriteRecord

class EventCallback(
    repo: Repository,
    record: WriteRecord,
    kind: Int,
    flag: Boolean
)
