package projekt.launcher.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import projekt.launcher.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restart the fragment manager restores the host and its back stack itself.
        if (savedInstanceState == null) {
            // The graph is an XML resource: NavInflater reads any XML resource id.
            val host = NavHostFragment.create(R.xml.settings_graph)
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                // As primary navigation fragment the host takes the back button.
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }
}
