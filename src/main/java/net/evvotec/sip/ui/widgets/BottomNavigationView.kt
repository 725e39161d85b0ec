/*
 * Extends the Material bottom navigation bar so that, on each layout, any item carrying a badge
 * view gets that badge moved to a fixed spot beside the item's icon.
 */
package net.evvotec.sip.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import net.serverdata.sharesync.ui.R

class BottomNavigationView(
    context: Context,
    attrs: AttributeSet?
) : com.google.android.material.bottomnavigation.BottomNavigationView(context, attrs, R.attr.bottomNavigationStyle) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Runs after the superclass layout so icon positions and widths are final before the badge
        // offsets read them.
        super.onLayout(changed, left, top, right, bottom)
        val menuContainer = getChildAt(0) as BottomNavigationMenuView
        for (menuItemIndex in 0 until menuContainer.childCount) {
            val itemView = getChildAt(0).let {
                it as BottomNavigationMenuView
            }.getChildAt(menuItemIndex) as BottomNavigationItemView
            val badge = itemView.findViewById<View>(R.id.bottom_navigation_badge) ?: continue
            // Offsets the badge relative to the item's icon, scaled by the icon width
            val icon = itemView.findViewById<View>(R.id.icon)
            // For a 24-pixel-wide icon, the badge sits 15 to the right of the icon's x and about
            // 1.7 above its y.
            badge.translationX = icon.x + icon.width * (10.0f / 16f)
            badge.translationY = icon.y + icon.width * (-1f / 14f)
        }
    }
}
