package dev.zalvivex.ricochet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.callbacks.InsetsPaddingListener

/** The launcher: opens the offline game (alone or at a table), the online rooms and the profile. */
class HomeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<View>(R.id.homeRoot).setOnApplyWindowInsetsListener(InsetsPaddingListener(16, 0))
        findViewById<View>(R.id.homePlay).setOnClickListener { open(MainActivity::class.java, false) }
        findViewById<View>(R.id.homeTable).setOnClickListener { open(MainActivity::class.java, true) }
        findViewById<View>(R.id.homeOnline).setOnClickListener { open(OnlineActivity::class.java, null) }
        findViewById<View>(R.id.homeProfile).setOnClickListener { open(ProfileActivity::class.java, null) }
    }

    private fun open(screen: Class<out Activity>, tableMode: Boolean?) {
        val intent = Intent(this, screen)
        if (tableMode != null) intent.putExtra("tableMode", tableMode)
        startActivity(intent)
    }
}
