/*
 * Collects picker options through setters and, on start(), packs them into an intent for
 * FilePickerActivity, which is launched for a result. The filter travels as its pattern text and
 * is compiled again by the picker. The chosen path comes back to the caller's onActivityResult
 * under the request code set here.
 */
package app.filepicker.core;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Pattern;

/** Opens the file picker's screen, which hands the picked file's path back as result_file_path. */
public class FilePicker {
    private Activity activity;
    private int requestCode;
    private boolean showHiddenFiles;
    private Pattern filter;
    private String title;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    /** Files are listed when the pattern matches their whole name. */
    public void setFilter(Pattern filter) {
        this.filter = filter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TITLE, title)
                .putExtra(FilePickerActivity.EXTRA_HIDDEN, showHiddenFiles)
                .putExtra(FilePickerActivity.EXTRA_FILTER, filter == null ? null : filter.pattern());
        // setActivity must come first, since both the intent and the launch use activity.
        activity.startActivityForResult(intent, requestCode);
    }
}
