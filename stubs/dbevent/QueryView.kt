// Stand-in for the Firebase Realtime Database View of one query.
package dbevent

class QueryView(@JvmField val query: Any?)
