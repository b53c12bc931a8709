package com.ralsarex.mobile72.ah.widget;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.adapter.FileAdapter;
import com.ralsarex.mobile72.ah.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Local folder browser. Extras: "START_PATH" (the folder shown first, also the top the user can
 * go back to), "OPEN" (handed to FileAdapter: open mode draws file rows with a type icon and
 * hides folder rows) and "theme" (a style resource for the screen). Folders come first, then
 * files, each by name. A tapped folder is entered, a tapped file is opened with
 * FileUtil.openfile. Back goes up one folder until the start folder. Open mode lists no folders.
 */
public class FileDialog extends ListActivity {

    private static final String START_PATH = "START_PATH";

    private static final String OPEN = "OPEN";

    private static final String THEME = "theme";

    /**
     * One row of FileAdapter. extension is the part of the name from the last dot on, lower
     * case (".doc", ".pdf"), or "" when the name has no dot; folders have "" too.
     */
    public static class FileItem {
        public boolean selection;
        public String name;
        public int icon;
        public boolean isFolder;
        public String extension;
    }

    private TextView mPathView;

    private FileAdapter mAdapter;

    private File mStartDir;

    private File mCurrentDir;

    /** The files behind the rows, in row order. */
    private List<File> mFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra(THEME, R.style.Default));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog_main);
        mPathView = (TextView) findViewById(R.id.path);
        mStartDir = new File(getIntent().getStringExtra(START_PATH));
        mAdapter = new FileAdapter(this, null, getIntent().getBooleanExtra(OPEN, false));
        setListAdapter(mAdapter);
        showDir(mStartDir);
    }

    private void showDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            Toast.makeText(this, getString(R.string.cant_read_folder) + " " + dir.getAbsolutePath(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mCurrentDir = dir;
        mPathView.setText(dir.getAbsolutePath());
        mFiles = new ArrayList<File>();
        List<FileItem> items = new ArrayList<FileItem>(files.length);
        for (File file : files) {
            if (file.isDirectory() && getIntent().getBooleanExtra(OPEN, false)) {
                continue;
            }
            mFiles.add(file);
            FileItem item = new FileItem();
            item.name = file.getName();
            item.isFolder = file.isDirectory();
            item.icon = item.isFolder ? R.drawable.ex_folder : R.drawable.ex_file;
            item.selection = false;
            int dot = item.name.lastIndexOf('.');
            item.extension = (item.isFolder || dot < 0) ? ""
                    : item.name.substring(dot).toLowerCase(Locale.US);
            items.add(item);
        }
        mAdapter.add(items);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            FileUtil.openfile(this, file);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentDir != null
                && !mCurrentDir.equals(mStartDir) && mCurrentDir.getParentFile() != null) {
            showDir(mCurrentDir.getParentFile());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
