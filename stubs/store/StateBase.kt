// Stand-in for the DataStore state base class.
package store

abstract class StateBase
