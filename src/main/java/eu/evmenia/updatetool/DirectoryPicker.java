/*
 * Single-directory browser activity that returns a path to its caller. Each instance lists one
 * directory, filtered by the hidden and directories-only flags. It starts from the START_DIRECTORY
 * extra if that names an existing directory, or else from external storage. Tapping a subdirectory
 * starts a new picker for it with the same flags, and pressing the choose button finishes with the
 * current path. Every parent picker relays a child's OK result upward, so the path reaches the
 * original caller through the whole chain.
 */
package eu.evmenia.updatetool;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPicker extends ListActivity {
    // Picked directory of file explorer
    public static final int DIRECTORY_PICKED = (int) (Math.random() * 100000000);
    // Intent identifiers
    public static final String SHOW_HIDDEN = "show_hidden";
    /**
     * Extra keys shared by the launching intent and the result intent; CHOSEN_PATH carries the
     * absolute path back.
     */
    public static final String ONLY_DIRECTORIES = "only_directories";
    public static final String START_DIRECTORY = "start_directory";
    public static final String CHOSEN_PATH = "chosen_path";
    // Default values
    private final static boolean DEFAULT_ONLY_DIRECTORIES = true;
    private final static boolean DEFAULT_SHOW_HIDDEN = false;

    // Start directory file explorer
    private File startDirectory = null;
    // Flags for file explorer
    private boolean showHidden = DEFAULT_SHOW_HIDDEN;
    private boolean onlyDirectories = DEFAULT_ONLY_DIRECTORIES;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);

        // Set default start directory to SD card
        startDirectory = Environment.getExternalStorageDirectory();

        // Parse intent parameter
        Intent intent = getIntent();
        // Without extras the defaults and external storage stay in effect.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            showHidden = bundle.getBoolean(SHOW_HIDDEN, DEFAULT_SHOW_HIDDEN);
            onlyDirectories = bundle.getBoolean(ONLY_DIRECTORIES, DEFAULT_ONLY_DIRECTORIES);
            String startDirectoryPath = bundle.getString(START_DIRECTORY);

            if (startDirectoryPath != null) {
                File startDirectoryFile = new File(startDirectoryPath);

                // A missing or non-directory path is ignored rather than reported, falling back to
                // external storage.
                if (startDirectoryFile.isDirectory()) {
                    startDirectory = startDirectoryFile;
                }
            }
        }

        // Update path top of activity
        setTitle(startDirectory.getAbsolutePath());
        // Get folder name, if root '/' entry
        String name = startDirectory.getName();
        // The root directory has an empty name, so it is labelled as / on the button.
        if (name.length() == 0) {
            name = "/";
        }

        // Configure choose button
        Button chooseButton = (Button)findViewById(R.id.chooseButton);
        chooseButton.setText(String.format(getString(R.string.chooseDirectory), name));
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPath(startDirectory.getAbsolutePath());
            }
        });

        // Check if folder is readable
        if (startDirectory.canRead() == false) {
            Toast toast = Toast.makeText(this, R.string.unableReadDirectory, Toast.LENGTH_LONG);
            toast.show();
            // Returning here leaves the list empty, but the choose button is already wired, so an
            // unreadable directory can still be picked.
            return;
        }

        // Filter folder content
        ArrayList<File> directoryFileList = filter(startDirectory.listFiles());
        // Get filtered directory content
        String[] directoryContentNames = getDirectoryContentNames(directoryFileList);

        // Onscreen choose button
        setListAdapter(new ArrayAdapter<String>(this, R.layout.directory_picker_item, directoryContentNames));

        // Check if list item pressed
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Check if folder pressed
                if (directoryFileList.get(position).isDirectory() == true) {
                    // New intent with new folder content
                    String absolutePath = directoryFileList.get(position).getAbsolutePath();
                    Intent intent = new Intent(DirectoryPicker.this, DirectoryPicker.class);
                    intent.putExtra(START_DIRECTORY, absolutePath);
                    intent.putExtra(SHOW_HIDDEN, showHidden);
                    intent.putExtra(ONLY_DIRECTORIES, onlyDirectories);
                    // Flags are forwarded so every level filters the same way; the child's result
                    // comes back in onActivityResult.
                    startActivityForResult(intent, DIRECTORY_PICKED);
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is relayed; a child closed with back gives another result code, and
        // this picker stays open one level up.
        if (requestCode == DIRECTORY_PICKED) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String chosenPath = bundle.getString(CHOSEN_PATH);
                returnPath(chosenPath);
            }
        }
    }

    // Return chosen file explorer path
    private void returnPath(String chosenPath) {
        Intent intent = new Intent();
        intent.putExtra(CHOSEN_PATH, chosenPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Filter element based on flags
    private ArrayList<File> filter(File[] files) {
        ArrayList<File> filteredFiles = new ArrayList<File>();
        for (File file : files) {
            // With the defaults (directories only, hidden excluded), a hidden directory and any
            // plain file are dropped; plain files can appear only when onlyDirectories is false,
            // and tapping them does nothing.
            if ((onlyDirectories == false || file.isDirectory() == true) && (showHidden == true || file.isHidden() == false)) {
                filteredFiles.add(file);
            }
        }
        // File ordering compares path strings, so on Android names sort case-sensitively, e.g.
        // Music before data.
        Collections.sort(filteredFiles);
        return filteredFiles;
    }

    // Get directory content
    public String[] getDirectoryContentNames(ArrayList<File> files) {
        // Names keep the same indices as the file list, which the click handler relies on to map a
        // row position back to its File.
        String[] directoryContentNames = new String[files.size()];

        for (int c = 0; c < files.size(); c++) {
            directoryContentNames[c] = files.get(c).getName();
        }

        return directoryContentNames;
    }
}
