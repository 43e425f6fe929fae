/*
 * Callers get Any? and must cast it to match the mode they built with. FirebaseApp.getInstance()
 * needs the default app to be initialized already. Every call of mode 0 fetches the database for
 * that app again.
 */
package app.online

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.FirebaseDatabase

/**
 * Supplies the Firebase database or auth instance, or clears the stored instance, depending on [mode].
 */
class InstanceProvider(val mode: Int) : () -> Any? {

    override fun invoke(): Any? {

        when(mode) {
            0 -> {

                val firebaseApp = FirebaseApp.getInstance()
                val databaseUrl = firebaseApp.options.databaseUrl

                return if (databaseUrl == null) {
                    val instanceName = firebaseApp.options.projectId
                    if (instanceName == null)
                        throw DatabaseException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.")
                    FirebaseDatabase.getInstance(
                        firebaseApp,
                        "https://$instanceName-default-rtdb.firebaseio.com"
                    )
                } else {
                    FirebaseDatabase.getInstance(firebaseApp, databaseUrl)
                }
            }
            1 -> {
                return FirebaseAuth.getInstance()
            }
            else -> {
                OnlineGameManager.Instance = null
                // Returning Unit keeps the result non-null even when the call only clears state.
                return Unit
            }
        }
    }
}
