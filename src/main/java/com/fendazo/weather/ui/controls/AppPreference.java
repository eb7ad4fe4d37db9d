/*
 * A preference whose dialog lists every launchable app, sorted by display name, and stores the
 * chosen app's package name under the preference key. The summary reads that stored package back
 * and shows its app label, or a default-action string when the lookup fails.
 * onPrepareDialogBuilder creates the adapter that onClick later reads items from, so a click
 * relies on the dialog having been prepared first.
 */
package com.fendazo.weather.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.fendazo.weather.R;
import com.fendazo.weather.ui.adapters.AppsAdapter;

import java.util.Collections;
import java.util.List;

public class AppPreference extends DialogPreference implements DialogInterface.OnClickListener {

    private AppsAdapter adapter;

    public AppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppPreference(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        String packageName = getSharedPreferences().getString(this.getKey(), "");

        PackageManager packageManager = getContext().getPackageManager();
        CharSequence value;

        // Any exception from the lookup, such as a name not found for an app that is no longer
        // installed, falls back to the default-action text.
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
            value = app.loadLabel(packageManager);
        } catch (Exception ex) {
            value = getContext().getString(R.string.pref_default_action);
        }

        return value;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        PackageManager packageManager = getContext().getPackageManager();

        Intent appsIntent = new Intent(Intent.ACTION_MAIN, null);
        appsIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only activities matching MAIN with the LAUNCHER category are listed, the same set a home
        // screen shows.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(appsIntent, PackageManager.GET_META_DATA);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

        adapter = new AppsAdapter(getContext(), packageManager, apps);
        builder.setAdapter(adapter, this);
        // A choice is made by tapping a list row, which onClick handles. The positive button gets
        // an empty label and no listener.
        builder.setPositiveButton("", null);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // List taps arrive with the row position, while dialog buttons use negative ids such as
        // BUTTON_POSITIVE. Only row taps save a choice.
        if (id >= 0){
            ResolveInfo app = adapter.getItem(id);

            SharedPreferences.Editor prefs = getEditor();
            prefs.putString(this.getKey(), app.activityInfo.packageName);
            // commit writes synchronously. notifyChanged then makes the preference screen fetch
            // the summary again, so the new app label appears.
            prefs.commit();

            this.notifyChanged();
        }
    }
}
