// Stand-in for a Play-services API request type.
package requests

class ApiRequest
