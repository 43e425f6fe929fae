// Stand-in for the Firebase Realtime Database app background-state listener of a connection.
package tokens

import connection.Connection

class ConnectionAppListener(connection: Connection)
