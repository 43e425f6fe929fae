// Stand-in for a Play-services API client exposing its remote service.
package settingsapi

class ClientSettings(@JvmField val service: Any)
