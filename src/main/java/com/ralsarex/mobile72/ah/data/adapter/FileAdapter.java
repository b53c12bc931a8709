/*
 * Fills file-dialog rows (icon, checkbox, name) from a list of FileDialog.FileItem. A row's
 * checkbox visibility follows the item's selection flag. Its checked state follows the static
 * tempSelected map, keyed by file name and shared by all instances. When built with open set to
 * true, folder rows have their icon, name and checkbox hidden. File rows in that mode get an icon
 * chosen by extension that replaces the item's own icon.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.widget.FileDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileAdapter extends BaseAdapter {

    static class ViewHolder {
        public ImageView iconView;

        public CheckBox checkBox;

        public TextView nameView;

    }

    private LayoutInflater mLayoutInflater;

    private List<FileDialog.FileItem> mList;

    /**
     * Static, so marks outlive any one adapter. Only whether a name is present as a key is read
     * here; the Integer values are not used in this class. Files with the same name share one
     * entry.
     */
    public static Map<String, Integer> tempSelected = new HashMap<String, Integer>();

    /**
     * Turns on folder hiding and the extension icons in getView.
     */
    private boolean open = false;

    public FileAdapter(Context ctx, List<FileDialog.FileItem> list, boolean open) {
        mList = list;
        mLayoutInflater = LayoutInflater.from(ctx);
        this.open = open;
    }

    /**
     * Keeps the caller's list object itself, so the caller's later changes show after the next
     * notify.
     */
    public void add(List<FileDialog.FileItem> list) {
        mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.file_dialog_row,
                    parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.fdrowcheck);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.fdrowimage);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.fdrowtext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads mList directly; the list calls getView only for positions below getCount, which is
        // 0 when mList is null.
        FileDialog.FileItem file = mList.get(position);

        if (file.selection) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Checked state is set both ways because a recycled checkbox keeps its last state.
        if (tempSelected.containsKey(file.name)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The item's icon and name are set first; in open mode a file row may then get a different
        // icon.
        holder.iconView.setImageResource(file.icon);
        holder.nameView.setText(file.name);
        if (open) {
            if (file.isFolder) {
                // Only the row's children are hidden; the row itself still takes its list
                // position.
                holder.iconView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                // Made visible again because a recycled row may have been a hidden folder row.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // Matching is exact and case-sensitive with the leading dot, so ".DOC" gets the
                // default icon.
                if (file.extension.equals(".doc")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_doc);
                } else if (file.extension.equals(".ppt")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_ppt);
                } else if (file.extension.equals(".pdf")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_pdf);
                } else if (file.extension.equals(".rar")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_rar);
                } else if (file.extension.equals(".xls")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_xls);
                } else if (file.extension.equals(".zip")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_zip);
                } else if (file.extension.equals(".swf")) {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_swf);
                } else {
                    holder.iconView.setImageResource(R.drawable.res_info_ext_deault);
                }
            }
        }

        return convertView;
    }

}
