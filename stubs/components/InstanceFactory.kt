// Stand-in for the firebase-common component factory interface.
package components

import platform.ComponentSource

interface InstanceFactory {
    fun build(holder: ComponentSource): Any?
}
