/*
 * Shows one file as plain text. initView takes the file path from the "docName" extra, reads the
 * whole file with readTxtFile, and fills the path label, body text and title, which is the part
 * after the last "/". The share button passes that same path as both the file and its display name
 * to ShareHelper. readTxtFile is static and does not throw: it returns whatever text it read,
 * empty when the file cannot be opened.
 */
package com.valvario.docbuilder.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.valvario.docbuilder.R;

import app.util.DebugLog;
import app.util.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenFileActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);
        initView();
        FlurryAgent.logEvent("open_file");
    }

    public final void initView() {
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(this::onBackClicked);

        // The extra holds a full path, as DownloadedFileActivity sends it.
        String fileName = getIntent().getStringExtra("docName");
        String fileContent = readTxtFile(fileName);
        ImageView share = findViewById(R.id.title_share);
        share.setOnClickListener(v -> shareFile(fileName, v));

        TextView filePath = findViewById(R.id.file_path);
        // file_path is a format pattern that receives the path; the result is wrapped in a bold
        // black font tag and parsed with Html.fromHtml.
        filePath.setText(Html.fromHtml(String.format("<font color='black' ><strong>" + getString(R.string.file_path) + "</strong></font>", fileName)));
        TextView content = findViewById(R.id.open_file);
        content.setText(fileContent);
        TextView title = findViewById(R.id.title);
        // "/a/b/notes.txt" gives "notes.txt"; a path without "/" is kept whole because lastIndexOf
        // returns -1 and -1 + 1 is 0.
        title.setText(fileName.substring(fileName.lastIndexOf("/") + 1));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void shareFile(String fileName, View v) {
        ShareHelper.shareFile(this, getString(R.string.share), fileName, fileName);
    }

    /**
     * read txt file to string
     *
     * @param path file path
     * @return String
     */
    public static String readTxtFile(String path) {
        // readLine strips "\n" and "\r\n", and each line gets "\n" back, so CRLF files come out
        // with LF only and a last line without a newline gains one.
        StringBuilder content = new StringBuilder();
        File file = new File(path);
        try {
            InputStream instream = new FileInputStream(file);
            // No charset is given, so bytes are decoded with the platform default charset.
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            // 分行读取
            while ((line = buffreader.readLine()) != null) {
                content.append(line);
                content.append("\n");
            }
            instream.close();// 关闭输入流
        } catch (FileNotFoundException e) {
            // A missing or unopenable file is logged and yields an empty string.
            DebugLog.log("TestFile The File doesn't not exist.===" + path);
        } catch (IOException e) {
            // On a read error the lines appended so far are still returned.
            DebugLog.log("TestFile " + e.getMessage());
        }
        return content.toString();
    }

}
