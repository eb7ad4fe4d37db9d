/*
 * Binds a list of resolved launcher activities to list rows, showing each one's icon and label as
 * loaded through the PackageManager passed in at construction. Rows are inflated from item_app
 * only when the list offers no view to reuse. Every call, including one with a reused row, looks
 * the child views up again.
 */
package com.fendazo.weather.ui.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.weather.R;

import java.util.List;

public class AppsAdapter extends ArrayAdapter<ResolveInfo> {

    private PackageManager mPackageManager;

    public AppsAdapter(Context context, PackageManager packageManager, List<ResolveInfo> apps){
        // Resource id 0 is passed because getView is overridden and inflates its own row layout.
        super(context, 0, apps);
        mPackageManager = packageManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_app, null);
        }

        ResolveInfo app = getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.name);

        // Icon and label are loaded on every bind, so a recycled row always shows the current
        // item.
        icon.setImageDrawable(app.loadIcon(mPackageManager));
        tvName.setText(app.loadLabel(mPackageManager));

        return  convertView;
    }
}
