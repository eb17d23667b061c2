/*
 * setElementsColor and tintToolbar colour the title, subtitle and every menu icon, and both go
 * through setIconColor for the navigation and overflow icons. Each icon is replaced by the tinted
 * copy that the private tint returns.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours a toolbar's elements.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    /**
     * Title, subtitle, navigation icon, overflow icon and menu icons in one colour.
     */
    public static void tintToolbar(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        setIconColor(toolbar, color);
        Menu menu = toolbar.getMenu();
        // Items without an icon are skipped, so text-only menu entries keep their look.
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                menu.getItem(i).setIcon(tint(icon, color));
            }
        }
    }

    /** Same as {@link #tintToolbar}. */
    public static void setElementsColor(Toolbar toolbar, int color) {
        tintToolbar(toolbar, color);
    }

    /**
     * Navigation and overflow icons only.
     */
    public static void setIconColor(Toolbar toolbar, int color) {
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            toolbar.setNavigationIcon(tint(navigationIcon, color));
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            toolbar.setOverflowIcon(tint(overflowIcon, color));
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        // mutate comes first so the tint changes this drawable's own state rather than state it
        // may share with other drawables loaded from the same resource.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
