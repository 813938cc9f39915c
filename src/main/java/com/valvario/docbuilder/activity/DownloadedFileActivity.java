/*
 * Lists the files in the app's external Downloads folder and lets the user open or delete them.
 * initView reads that folder once into items, hands the list to a FileListAdapter, and wires the
 * title bar and list listeners. A tap sends .html files to OpenHtmlFileActivity with ads off and
 * any other file to OpenFileActivity. A long press shows a menu whose first two entries open a
 * delete-one or delete-all confirmation dialog. Both delete paths remove files from disk, change
 * items in place and call notifyDataSetChanged so the list redraws.
 */
package com.valvario.docbuilder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.valvario.docbuilder.R;

import app.adapter.FileListAdapter;
import app.config.AppUtil;
import app.model.DocFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFileActivity extends AppCompatActivity {

    /**
     * Built in initView; handleItemClick and deleteFile go through it, so it must exist before any
     * list callback fires.
     */
    public FileListAdapter adapter;

    /**
     * The list passed to the adapter; deleteFile and deleteAllFiles change it in place and then
     * notify the adapter rather than building a new list.
     */
    public List<DocFileItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_file);
        // initView looks views up by id, so it has to run after setContentView.
        initView();
        FlurryAgent.logEvent("download_file");
    }

    public final void initView() {
        items = new ArrayList<>();
        String downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        File f = new File(downloadPath);
        // When the path is not a directory, items stays empty and the list shows no rows.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                DocFileItem item = new DocFileItem();
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                // length gives the size in bytes and lastModified gives milliseconds since the
                // epoch.
                item.setSize(file.length());
                item.setLastModified(file.lastModified());
                items.add(item);
            }
        }
        adapter = new FileListAdapter(this, R.layout.adapter_file, items);

        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(this::onBackClicked);
        ImageView about = findViewById(R.id.title_about);
        about.setOnClickListener(this::openAbout);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::handleItemClick);

        listView.setOnItemLongClickListener(this::handleItemLongClick);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void openAbout(View v) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
        DocFileItem item = adapter.getItem(position);
        Intent intent;
        // The extension check is lower-cased, so "Report.HTML" also opens in the HTML viewer.
        if (item.getPath().toLowerCase().endsWith(".html")) {
            intent = new Intent(this, OpenHtmlFileActivity.class);
            intent.putExtra("docPath", item.getPath());
            intent.putExtra("docName", item.getName());
            // false makes OpenHtmlFileActivity skip loading and showing an interstitial ad for
            // files opened from this list.
            intent.putExtra("ad", false);
        } else {
            intent = new Intent(this, OpenFileActivity.class);
            // OpenFileActivity reads the "docName" extra as a full path, so the path is sent under
            // that key.
            intent.putExtra("docName", item.getPath());
        }
        startActivity(intent);
    }

    private boolean handleItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // The item is captured by the menu lambda, so the chosen option acts on the row that was
        // long-pressed.
        DocFileItem item = (DocFileItem) parent.getItemAtPosition(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(getResources().getStringArray(R.array.opt_menu), (dialog, which) -> handleMenuSelection(item, dialog, which));
        builder.show();
        // Returning true consumes the long press, so the item click listener does not also open
        // the file.
        return true;
    }

    private void handleMenuSelection(DocFileItem item, DialogInterface dialog, int which) {
        // which is the index into R.array.opt_menu: 0 asks to delete this file, 1 asks to delete
        // all; any other index only closes the menu.
        switch (which) {
            case 0:
                showDeleteFileDialog(item);
                break;
            case 1:
                showDeleteAllDialog();
                break;
        }
        // Closes the options menu; each confirmation is a separate Dialog with its own dismiss.
        dialog.dismiss();
    }

    public final void showDeleteAllDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The same layout serves both delete dialogs; only its title, message and confirm label
        // change.
        View dialogView = inflater.inflate(R.layout.dialog_delete_item, null, false);
        TextView delItem = dialogView.findViewById(R.id.del_item);
        TextView delTitle = dialogView.findViewById(R.id.del_title);
        delTitle.setText(R.string.delete_all_file);
        delItem.setText(getString(R.string.ask_delete_all_file));

        Dialog d = new Dialog(this, R.style.dialogRound);
        d.setContentView(dialogView);
        Button delCancel = dialogView.findViewById(R.id.del_cancel);
        delCancel.setOnClickListener(v -> d.dismiss());
        Button delConfirm = dialogView.findViewById(R.id.del_confirm);
        delConfirm.setText(getString(R.string.button_delete_all));
        // Files are deleted only from the confirm button; cancel just dismisses.
        delConfirm.setOnClickListener(v -> deleteAllFiles(d, v));

        d.show();
    }

    public final void showDeleteFileDialog(DocFileItem item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_delete_item, null, false);
        TextView delItem = dialogView.findViewById(R.id.del_item);
        TextView delTitle = dialogView.findViewById(R.id.del_title);
        delTitle.setText(R.string.delete_file);
        // ask_delete_file is used as a format pattern with the file name as its argument.
        delItem.setText(String.format(getString(R.string.ask_delete_file), item.getName()));

        Dialog d = new Dialog(this, R.style.dialogRound);
        d.setContentView(dialogView);
        Button delCancel = dialogView.findViewById(R.id.del_cancel);
        delCancel.setOnClickListener(v -> d.dismiss());
        Button delConfirm = dialogView.findViewById(R.id.del_confirm);
        delConfirm.setOnClickListener(v -> deleteFile(item, d, v));

        d.show();
    }

    private void deleteFile(DocFileItem item, Dialog dialog, View v) {
        File file = new File(item.getPath());
        if (file.exists()) {
            // The result of delete is not checked; the row is removed from the list either way.
            file.delete();
        }
        // List.remove(Object) drops the first entry equal to item, here the object taken from the
        // adapter.
        items.remove(item);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    private void deleteAllFiles(Dialog dialog, View view) {
        // Deletes each direct child of AppUtil.getDownloadDir(); File.delete removes only files
        // and empty directories.
        File f = new File(AppUtil.getDownloadDir());
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        // Every row is cleared whatever each delete returned.
        items.clear();
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

}
