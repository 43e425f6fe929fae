// Stand-in for the firebase-common component container handed to a factory.
package platform

class ComponentSource
