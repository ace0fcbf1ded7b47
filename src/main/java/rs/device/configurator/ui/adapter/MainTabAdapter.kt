/*
 * Feeds a ViewPager2 two pages, built on demand by FragmentStateAdapter: SettingsFragment at
 * position 0 and ServerSettingsFragment at position 1.
 */
package rs.device.configurator.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.server.settings.SettingsFragment
import rs.device.configurator.ui.ServerSettingsFragment

/**
 * Two pages: main settings and server settings. getItemCount must match the positions handled
 * here.
 */
internal class MainTabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        // Any position except 1 falls through to SettingsFragment, so an unexpected position shows
        // the first page instead of throwing.
        return when (position) {
            0 -> SettingsFragment()
            1 -> ServerSettingsFragment.newInstance()
            else -> SettingsFragment()
        }
    }

    /**
     * Raising this count without adding a case above would silently add more SettingsFragment
     * pages.
     */
    override fun getItemCount(): Int {
        return 2
    }
}
