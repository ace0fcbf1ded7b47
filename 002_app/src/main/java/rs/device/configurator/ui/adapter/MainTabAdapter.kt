package rs.device.configurator.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import rs.device.configurator.ui.MainSettingsFragment
import rs.device.configurator.ui.ServerSettingsFragment

/**
 * Two pages: main settings and server settings. getItemCount must match the positions handled
 * here.
 */
internal class MainTabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> MainSettingsFragment.newInstance()
            1 -> ServerSettingsFragment.newInstance()
            else -> MainSettingsFragment.newInstance()
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
