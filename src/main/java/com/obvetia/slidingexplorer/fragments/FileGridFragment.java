/*
 * Shows one folder as a grid backed by a FileListAdapter with the grid item layout, and sends both
 * the adapter's own click listener and the grid's item click to the same open method. A folder
 * opens by replacing the content frame with a FileListFragment on the back stack; a file goes to
 * IIAMenuClickCallback as if the popup's open action were chosen. The folder path is saved in the
 * instance state so that a recreated fragment, built through the empty constructor, gets its
 * folder back.
 */
package com.obvetia.slidingexplorer.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvetia.slidingexplorer.Callbacks.IIAMenuClickCallback;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.adapters.FileListAdapter;
import com.obvetia.slidingexplorer.applications.File;

/**
 * A grid of a folder's files. Row popups go to IIAMenuClickCallback; a tapped folder opens in the
 * list, a tapped file opens as the popup's Open does.
 */
public class FileGridFragment extends Fragment {

    private File fi;
    private FileListAdapter adapter;
    private IIAMenuClickCallback callback;

    public FileGridFragment() {}

    public FileGridFragment(File file) {
        fi = file;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before onCreateView runs, lets the instance the framework recreates find
        // its folder; a fresh instance keeps the folder given to its constructor.
        if (savedInstanceState != null)
            fi = new File(savedInstanceState.getString("CurrentFile"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrentFile", fi.getAbsolutePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_grid_fragment, container, false);
        // New items from the action bar go to this folder.
        FileListFragment.directory = fi.getAbsolutePath();
        callback = new IIAMenuClickCallback(getActivity(), fi);
        adapter = new FileListAdapter(getActivity(), callback, new FileListAdapter.MainClickListener() {
            @Override
            public void onClick(int pos) {
                open(pos);
            }
        }, R.layout.file_grid_item);
        // The listing is read once when the view is created, so changes on disk appear only when
        // the view is built again.
        adapter.addAll(fi.listFiles());
        GridView grid = (GridView) v.findViewById(R.id.file_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        return v;
    }

    private void open(int position) {
        File f = adapter.getItem(position);
        if (f.isDirectory()) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new FileListFragment(f))
                    .addToBackStack(null).commit();
        } else {
            callback.onClick(R.id.open_as_popup, f, position);
        }
    }
}
