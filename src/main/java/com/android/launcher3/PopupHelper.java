/*
 * Finds installed icon packs by the activities that answer their theme intent and lists them in a
 * popup anchored to an icon. A click in the popup maps its position back to the same query result.
 * The chosen pack's drawable for the component is loaded through findDrawable and the pack's
 * resources, then turned into a launcher bitmap. That bitmap is stored on a shortcut, a folder or
 * the app icon cache before the view is updated and the model reloaded.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PopupHelper {
    // The intent icon packs answer to
    private static final String ICON_PACK_ACTION = "org.adw.launcher.THEMES";

    private final Context context;

    public PopupHelper(Context context) {
        this.context = context;
    }

    private List<ResolveInfo> queryIconPacks() {
        return this.context.getPackageManager().queryIntentActivities(new Intent(ICON_PACK_ACTION), 0);
    }

    /**
     * Holds the package names of all icon-pack activities; the linked set drops a package with
     * several matching activities and keeps the query's order.
     */
    public final Set<String> getIconPackPackages() {
        Set<String> packs = new LinkedHashSet<>();
        for (ResolveInfo ri : queryIconPacks()) {
            packs.add(ri.activityInfo.packageName);
        }
        return packs;
    }

    public final ListPopupWindow showPopup(ImageView view, ItemInfo info, ComponentName component,
                                           boolean isShortcut) {
        // Returns null when no pack is installed; otherwise the popup comes back unshown and
        // appears only once the caller calls show().
        List<ResolveInfo> packs = queryIconPacks();
        if (packs.isEmpty()) {
            return null;
        }
        PackageManager pm = this.context.getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        // Labels follow the order of packs, so a position in the click listener indexes the same
        // ResolveInfo.
        for (ResolveInfo ri : packs) {
            labels.add(ri.loadLabel(pm));
        }
        Context viewContext = view.getContext();
        ListPopupWindow popup = new ListPopupWindow(viewContext);
        popup.setAdapter(new ArrayAdapter<>(viewContext, android.R.layout.simple_list_item_1, labels));
        popup.setAnchorView(view);
        // The popup is half the display width, e.g. 540 px on a screen 1080 px wide.
        popup.setContentWidth(viewContext.getResources().getDisplayMetrics().widthPixels / 2);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, item, position, id) -> {
            applyIconPack(packs.get(position).activityInfo.applicationInfo, view, info, component, isShortcut);
            popup.dismiss();
        });
        return popup;
    }

    private void applyIconPack(ApplicationInfo packInfo, ImageView view, ItemInfo info, ComponentName component,
                               boolean isShortcut) {
        PackageManager pm = this.context.getPackageManager();
        String pack = packInfo.packageName;
        Drawable drawable;
        String resource;
        try {
            Resources res = pm.getResourcesForApplication(packInfo);
            resource = findDrawable(res, pack, component);
            // No appfilter entry gives a null name and so id 0, and a name the pack does not
            // define also makes getIdentifier return 0; both fall back to the pack's app icon.
            int id = resource != null ? res.getIdentifier(resource, "drawable", pack) : 0;
            // A pack without an icon for this component gives its own app icon.
            drawable = id != 0 ? res.getDrawable(id, null) : pm.getApplicationIcon(packInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // A pack removed since the popup was shown ends here with a log entry, leaving the
            // item and the view unchanged.
            Log.e("PopupHelper", "Icon pack " + pack + " was removed", e);
            return;
        }
        IconBitmapFactory factory = IconBitmapFactory.obtain(this.context);
        Bitmap icon = factory.createIcon(drawable, info.user != null ? info.user : Process.myUserHandle(),
                this.context.getApplicationInfo().targetSdkVersion).icon;
        factory.close();
        // When isShortcut is set, info must be a ShortcutInfo or the cast throws. The stored
        // drawable name is null when the pack fell back to its app icon.
        if (isShortcut) {
            ShortcutInfo shortcut = (ShortcutInfo) info;
            shortcut.setCustomIcon(pack, resource);
            shortcut.setIcon(this.context, icon);
        } else if (info instanceof FolderInfo) {
            ((FolderInfo) info).setFolderIcon(icon);
        } else {
            // A plain app icon goes into the shared cache under its component and user. An entry
            // not yet cached is created with the item's title, and custom marks the entry as set
            // from a pack.
            AppIconCache cache = LauncherAppState.getInstance(this.context).model;
            AppKey key = new AppKey(component, info.user);
            AppIconCache.Entry entry = cache.entries.get(key);
            if (entry == null) {
                entry = new AppIconCache.Entry();
                entry.title = info.title;
            }
            entry.custom = true;
            cache.put(icon, entry, key);
        }
        view.setImageBitmap(icon);
        LauncherAppState.getInstance(this.context).launcherModel.reload(-1);
    }

    /**
     * The drawable name the pack's appfilter.xml gives the component, or null.
     */
    private static String findDrawable(Resources res, String pack, ComponentName component) {
        // A pack with no appfilter xml has nothing to match.
        int xml = res.getIdentifier("appfilter", "xml", pack);
        if (xml == 0) {
            return null;
        }
        // Items are matched as exact text, e.g. package a.b with class a.b.Main must appear as
        // ComponentInfo{a.b/a.b.Main}.
        String wanted = "ComponentInfo{" + component.flattenToString() + "}";
        XmlResourceParser parser = res.getXml(xml);
        try {
            // The loop walks parser events to the end, and the first item tag whose component
            // matches returns its drawable attribute, which may itself be null.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        && wanted.equals(parser.getAttributeValue(null, "component"))) {
                    return parser.getAttributeValue(null, "drawable");
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A malformed file is logged and treated as no match. The finally block closes the
            // parser on every path, including the early return.
            Log.e("PopupHelper", "Unreadable appfilter in " + pack, e);
        } finally {
            parser.close();
        }
        return null;
    }
}
