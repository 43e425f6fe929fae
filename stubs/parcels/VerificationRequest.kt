// Stand-in for a Play-services request parcelable.
package parcels

class VerificationRequest
