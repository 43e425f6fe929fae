// Stand-in for the DataStore state base class, ordered by priority.
package state

abstract class StateBase(@JvmField val priority: Int)
