/*
 * Binds each saved file to one list row. getView reuses a recycled row or inflates the layout
 * given to the constructor, then fills in the name, a human-readable size, and the modified time
 * as year-month-day hours:minutes in the device locale.
 */
package app.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvario.docbuilder.R;

import app.model.DocFileItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the saved-files list: each file's name, size and last-modified time.
 */
public class FileListAdapter extends ArrayAdapter<DocFileItem> {
    private final int resource;
    /**
     * Made once and reused for every row instead of once per getView call; lastModified is in
     * epoch milliseconds, which is what new Date expects.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FileListAdapter(Context context, int resource, List<DocFileItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the three TextViews, so only their texts are replaced.
        // Inflating with attachToRoot false leaves adding the row to the list itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DocFileItem item = getItem(position);
        ((TextView) view.findViewById(R.id.file_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.file_size)).setText(Formatter.formatFileSize(getContext(), item.getSize()));
        ((TextView) view.findViewById(R.id.file_time)).setText(dateFormat.format(new Date(item.getLastModified())));
        return view;
    }
}
