package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours and styles taken from the current theme.
 */
public final class ThemeUtils {

    private static final int DISABLED_ICON_ALPHA = 77;
    private static final int ENABLED_ICON_ALPHA = 255;
    private static final String[] THEME_NAMES = {"Light", "Dark"};

    // Colour the last toolbar (not action-mode) menu got; a lone MenuItem has no context of its own.
    private static volatile int toolbarIconColor = Color.WHITE;

    private ThemeUtils() {
    }

    /**
     * The colour a theme attribute points at (a colour resource, a colour state list's default or a
     * plain colour value); 0 when the theme does not define the attribute.
     */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : 0;
    }

    /** Same as {@link #getColorFromAttr}. */
    public static int getColorByAttr(Context context, int attr) {
        return getColorFromAttr(context, attr);
    }

    /** Same as {@link #getColorFromAttr}. */
    public static int getThemeAttrColor(Context context, int attr) {
        return getColorFromAttr(context, attr);
    }

    /** Same as {@link #getColorFromAttr}. */
    public static int resolveColor(Context context, int attr) {
        return getColorFromAttr(context, attr);
    }

    /** Same as {@link #getColorFromAttr}. */
    public static int resolveColorAttr(Context context, int attr) {
        return getColorFromAttr(context, attr);
    }

    /**
     * The resource id a theme attribute points at (a drawable, a style ...); 0 when there is none.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * Name of the app theme with the given id (0 light, 1 dark).
     */
    public static String getThemeName(int themeId) {
        return themeId >= 0 && themeId < THEME_NAMES.length ? THEME_NAMES[themeId] : THEME_NAMES[0];
    }

    /**
     * Applies a theme mode (an AppCompatDelegate night mode such as MODE_NIGHT_YES) to the activity;
     * call it before super.onCreate.
     */
    public static void applyTheme(Activity activity, int themeMode) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getDelegate().setLocalNightMode(themeMode);
        }
    }

    /**
     * Styles a drawer counter: bold, in the theme's accent colour, centred vertically.
     */
    public static void applyCounterStyle(Context context, TextView counter) {
        counter.setTypeface(counter.getTypeface(), Typeface.BOLD);
        counter.setGravity(Gravity.CENTER_VERTICAL);
        int accent = getColorFromAttr(context, android.R.attr.colorAccent);
        if (accent != 0) {
            counter.setTextColor(accent);
        }
    }

    /**
     * Tints every menu icon: white on the action-mode bar ({@code inActionMode}), otherwise in the
     * primary text colour of the bar the menu belongs to.
     */
    public static void tintMenuIcons(Menu menu, boolean inActionMode) {
        int color = menuIconColor(menu, inActionMode);
        for (int i = 0; i < menu.size(); i++) {
            tintIcon(menu.getItem(i), color);
        }
    }

    /** Same as {@link #tintMenuIcons}. */
    public static void tintMenu(Menu menu, boolean inActionMode) {
        tintMenuIcons(menu, inActionMode);
    }

    /** Same as {@link #tintMenuIcons}. */
    public static void applyMenuStyle(Menu menu, boolean inActionMode) {
        tintMenuIcons(menu, inActionMode);
    }

    /**
     * Tints one menu item's icon: white in action mode, otherwise in the colour the toolbar menu
     * got from {@link #tintMenuIcons}.
     */
    public static void tintMenuItemIcon(MenuItem item, boolean inActionMode) {
        tintIcon(item, inActionMode ? Color.WHITE : toolbarIconColor);
    }

    /**
     * Dims the icon of a disabled item and restores it when enabled.
     */
    public static void applyEnabledState(MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon.mutate().setAlpha(item.isEnabled() ? ENABLED_ICON_ALPHA : DISABLED_ICON_ALPHA);
        }
    }

    private static int menuIconColor(Menu menu, boolean inActionMode) {
        if (inActionMode) {
            return Color.WHITE;
        }
        if (menu instanceof MenuBuilder) {
            int color = getColorFromAttr(((MenuBuilder) menu).getContext(), android.R.attr.textColorPrimary);
            if (color != 0) {
                toolbarIconColor = color;
            }
        }
        return toolbarIconColor;
    }

    private static void tintIcon(MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable tinted = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(tinted, color);
            item.setIcon(tinted);
        }
    }
}
