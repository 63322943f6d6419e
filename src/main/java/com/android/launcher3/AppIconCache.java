package com.android.launcher3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Log;

import com.android.launcher3.compat.LauncherAppsCompat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

import projekt.launcher.App;

public final class AppIconCache {
    public final HashMap<AppKey, Entry> entries = new HashMap<>();
    public final Context context;
    public final LauncherAppsCompat packageManager;
    public final LauncherAppsCompat launcher;
    public final IconFactory iconFactory = new IconFactory();
    public final int iconDpi;

    public AppIconCache(Context context) {
        this.context = context;
        this.packageManager = LauncherAppsCompat.getInstance(context);
        this.launcher = this.packageManager;
        this.iconDpi = context.getSystemService(ActivityManager.class).getLauncherLargeIconDensity();
    }

    public final void updatePackage(String packageName, UserHandle user) {
        // Entries of the package that were not customised are dropped, so they are resolved from
        // the system again; custom ones stay.
        this.entries.entrySet().removeIf(e -> isOf(e.getKey(), packageName, user) && !e.getValue().custom);
    }

    public final void put(Bitmap icon, Entry entry, AppKey key) {
        // A null icon keeps the entry's own icon.
        if (icon != null) {
            entry.icon = icon;
        }
        this.entries.put(key, entry);
    }

    public final void deletePackage(String packageName, UserHandle user) {
        this.entries.keySet().removeIf(key -> isOf(key, packageName, user));
    }

    public final Drawable getIcon(ItemInfo info, boolean badged) {
        // A home-screen item keeps its own icon.
        Bitmap own = info instanceof ShortcutInfo ? ((ShortcutInfo) info).getIcon() : null;
        if (own != null) {
            return new BitmapDrawable(this.context.getResources(), own);
        }
        Entry entry = this.entries.get(new AppKey(info.getTargetComponent(), info.user));
        if (entry != null && entry.icon != null) {
            return new BitmapDrawable(this.context.getResources(), entry.icon);
        }
        LauncherActivityInfo app = this.packageManager.resolveActivity(info.intent, info.user);
        // An activity that no longer resolves gets the system's default icon.
        if (app == null) {
            return this.context.getPackageManager().getDefaultActivityIcon();
        }
        return this.iconFactory.createBadged(app, this.iconDpi, badged);
    }

    public final void updateTitle(FolderInfo folder) {
        LauncherPrefs settings = App.instance.settings;
        try {
            JSONArray folders = new JSONArray(settings.prefs.getString("drawer_folders", "[]"));
            folders.getJSONObject(folder.id).put("title", String.valueOf(folder.title));
            settings.setDrawerFolders(folders.toString());
        } catch (JSONException e) {
            // The stored folders do not hold this folder: nothing to rename.
            Log.e("AppIconCache", "Folder " + folder.id + " not in drawer_folders", e);
        }
    }

    private static boolean isOf(AppKey key, String packageName, UserHandle user) {
        return key.getComponentName().getPackageName().equals(packageName) && key.getUser().equals(user);
    }

    public static final class Entry {
        public Bitmap icon;
        public CharSequence label;
        public CharSequence title;
        public CharSequence badgedLabel;
        // Set when the user changed the title or icon
        public boolean custom;
        public boolean pending;
    }

    public static final class IconFactory {
        public final Drawable createBadged(LauncherActivityInfo app, int iconDpi, boolean badged) {
            // The badge marks apps of other users, such as a work profile.
            return badged ? app.getBadgedIcon(iconDpi) : app.getIcon(iconDpi);
        }
    }
}
