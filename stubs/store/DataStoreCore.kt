// Stand-in for the DataStore implementation: its state holder and the data read.
package store

class DataStoreCore {
    @JvmField
    val stateHolder = Holder()

    class Holder {
        fun current(): Any? = StateIdle
    }

    companion object {
        @JvmStatic
        suspend fun readData(core: DataStoreCore, requireLock: Boolean) {
        }
    }
}
