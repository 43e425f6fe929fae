// Stand-in for a DataStore preferences key.
package prefs

class Key(name: String)
