// Stand-in for the DataStore "not yet read" state.
package store

object StateIdle : StateBase()
