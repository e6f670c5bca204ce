/*
 * Reads the title, filter text and hidden-file flag that FilePicker put in the intent, then lists
 * the external storage root. show() rebuilds entries and the adapter's labels together, so a
 * tapped row's position picks its File. A folder is then listed in turn, while a file ends the
 * screen with its absolute path as the result. Back climbs one folder at a time until the root,
 * where it leaves normally.
 */
package app.filepicker.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantalio.ringtonemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Browses folders from external storage and returns the tapped file's path. */
public class FilePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    static final String EXTRA_TITLE = "title", EXTRA_HIDDEN = "show_hidden", EXTRA_FILTER = "filter";

    /**
     * Index i here and row i of adapter are the same entry; onItemClick depends on the two staying
     * aligned.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File root, folder;
    private Pattern filter;
    private boolean showHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        String pattern = getIntent().getStringExtra(EXTRA_FILTER);
        filter = pattern == null ? null : Pattern.compile(pattern);
        showHidden = getIntent().getBooleanExtra(EXTRA_HIDDEN, false);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** Lists the folder: "..", then its folders and matching files by name. */
    private void show(File folder) {
        this.folder = folder;
        entries.clear();
        adapter.clear();
        // The ".." row is added only below the root, so neither it nor back ever climbs past root.
        if (!folder.equals(root)) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null for a folder it can't read; the list then holds at most the ".."
        // row.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isHidden() && !showHidden) {
                    continue;
                }
                // Folders are listed whatever the filter and are marked with a trailing slash;
                // hidden ones were already dropped above, like hidden files.
                if (file.isDirectory()) {
                    entries.add(file);
                    adapter.add(file.getName() + "/");
                } else if (filter == null || filter.matcher(file.getName()).matches()) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_file_path", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // At the root the default back finishes without setting a result, which the caller
        // receives as cancelled.
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }
}
