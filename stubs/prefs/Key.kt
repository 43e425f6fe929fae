// Stand-in for a DataStore preferences key.
package prefs

class Key(@JvmField val name: String)
