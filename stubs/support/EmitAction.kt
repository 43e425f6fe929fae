// Stand-in for the kotlinx.coroutines undispatched emit block (downstream collector).
package support

import kotlinx.coroutines.flow.FlowCollector

class EmitAction(@JvmField val downstream: FlowCollector<Any?>, continuation: Any?, label: Int)
