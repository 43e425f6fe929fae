// Stand-in for a Play-services API client exposing its remote service.
package verification

class VerificationClient(@JvmField val service: Any)
