// Stand-in for the DataStore implementation: its state holder and the data read.
package store

class DataStoreCore {
    @JvmField
    val stateHolder = Holder()

    class Holder {
        @Volatile
        @JvmField
        var state: Any? = StateIdle

        fun current(): Any? = state
    }

    companion object {
        @JvmStatic
        suspend fun readData(core: DataStoreCore, requireLock: Boolean) {
        }
    }
}
