// Stand-in for the firebase-common qualified component type key.
package components

class TypeKey
