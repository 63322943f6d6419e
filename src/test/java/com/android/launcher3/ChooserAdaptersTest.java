/*
 * Checks the list adapters behind the app and shortcut choosers by rendering their rows and
 * reading each row's title text and radio state. Fake activities are registered first, either with
 * the LauncherApps shadow or with the PackageManager shadow. An adapter is then built over them,
 * and its rows are inflated one position at a time. The preference test writes the stored value
 * that the adapter reads. It then builds a second adapter after that write to see the new choice.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import projekt.launcher.App;
import projekt.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class ChooserAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The one string supplies the package, the class name (label + ".Main") and the label, so each
     * fake app is found and shown by the same text. The ".Main" suffix must match the
     * ComponentName built in the shortcut test.
     */
    private static ActivityInfo activity(String label) {
        ActivityInfo info = new ActivityInfo();
        // Robolectric's LauncherActivityInfo.getLabel() gives the package name.
        info.packageName = label;
        info.name = label + ".Main";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = label;
        return info;
    }

    /**
     * LauncherActivityInfo's constructor is hidden, so it is called by reflection around a
     * LauncherActivityInfoInternal. Each label becomes an activity for the current user, and the
     * list is read back from LauncherApps for that same user.
     */
    private List<LauncherActivityInfo> launcherApps(String... labels) {
        LauncherApps apps = context.getSystemService(LauncherApps.class);
        for (String label : labels) {
            LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(
                    activity(label), new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
            shadowOf(apps).addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    from(Context.class, context), from(LauncherActivityInfoInternal.class, internal)));
        }
        return apps.getActivityList(null, Process.myUserHandle());
    }

    /**
     * A null convertView and a throwaway FrameLayout parent make each call inflate a fresh row, so
     * each lookup sees what the adapter gives that position now.
     */
    private View row(BaseAdapter adapter, int position) {
        return adapter.getView(position, null, new FrameLayout(context));
    }

    private String title(BaseAdapter adapter, int position) {
        // Appending "" turns the CharSequence into a String, so assertEquals compares text rather
        // than object types.
        return ((TextView) row(adapter, position).findViewById(R.id.title)).getText() + "";
    }

    private boolean checked(BaseAdapter adapter, int position) {
        return ((RadioButton) row(adapter, position).findViewById(R.id.radio)).isChecked();
    }

    @Test
    public void allAppsChooserListsNoneThenAppsByLabel() {
        // Position 0 is the "None" row, so apps start at 1. "alpha" comes before "Beta" even
        // though 'B' (66) sorts before 'a' (97) by raw character code. With the last argument
        // false, the fourth argument is matched directly as the chosen entry, here "Beta" at
        // position 2.
        AllAppsChooserAdapter adapter = new AllAppsChooserAdapter(context, launcherApps("Beta", "alpha"), "Beta", false);
        assertEquals("None", title(adapter, 0));
        assertEquals("alpha", title(adapter, 1));
        assertFalse(checked(adapter, 0));
        assertTrue(checked(adapter, 2));
    }

    @Test
    public void shortcutCreatorListsCreatorsByLabelWithoutRadio() throws Exception {
        // Each creator is added as an activity with a CREATE_SHORTCUT filter in the DEFAULT
        // category. The ComponentName must use the same package and ".Main" class that activity()
        // set.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (String label : new String[] {"Beta", "alpha"}) {
            pm.addOrUpdateActivity(activity(label));
            IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(new ComponentName(label, label + ".Main"), filter);
        }
        ShortcutCreatorAdapter adapter = new ShortcutCreatorAdapter(context);
        // This adapter has no "None" row, so alpha is at 0. Its radio is hidden rather than
        // absent, since findViewById still finds it.
        assertEquals("alpha", title(adapter, 0));
        assertEquals(View.GONE, row(adapter, 1).findViewById(R.id.radio).getVisibility());
    }

    @Test
    public void selectionReadsStoredPreference() {
        List<LauncherActivityInfo> apps = launcherApps("alpha");
        // With true, "pref_icon_pack" is read as a preference key. With nothing stored, the None
        // row at 0 is checked.
        AllAppsChooserAdapter adapter = new AllAppsChooserAdapter(context, apps, "pref_icon_pack", true);
        assertTrue(checked(adapter, 0));
        assertFalse(checked(adapter, 1));
        // After "alpha" is stored, a newly built adapter checks the app row at 1 instead of None.
        App.instance.preferences.edit().putString("pref_icon_pack", "alpha").commit();
        adapter = new AllAppsChooserAdapter(context, apps, "pref_icon_pack", true);
        assertFalse(checked(adapter, 0));
        assertTrue(checked(adapter, 1));
    }
}
