/*
 * Main screen for fetching a document from a pasted view URL. On each resume, matching clipboard
 * text is copied into the input field. The parse button checks storage permission, then validates
 * the URL prefix and hands the URL to ParserActivity. setResult and setErrorResult fill the result
 * area and store downloadUrl. The download button's current label decides what a click does
 * (start, cancel or open), so that label also holds the download state. Each permission request
 * carries a request code, and onRequestPermissionsResult uses that code to resume the action that
 * asked after a grant.
 */
package com.valvario.docbuilder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valvario.docbuilder.activity.DownloadedFileActivity;
import com.valvario.docbuilder.activity.OpenFileActivity;
import com.valvario.docbuilder.activity.ParserActivity;

import app.config.AppUtil;
import app.task.FileDownloader;
import app.task.UserInfoLoader;
import app.util.ClipboardUtil;
import app.util.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    /**
     * The three request codes let onRequestPermissionsResult resume the action that asked for
     * permission: open the file list, download, or parse.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_OPEN_FILE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_DOWNLOAD_FILE = 2;
    private static final int REQUEST_EXTERNAL_STORAGE_PARSE = 3;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so it lasts across activity recreation for the life of the process. It limits the
     * user-info load in onCreate to one attempt per process.
     */
    public static boolean isInstall = false;
    private EditText urlText;
    private Button parserBtn;
    private Button downloadBtn;
    private ProgressBar downloadingProgressBar;

    private ImageView searchClear;

    private TextView tips;
    private TextView urlTips;

    private LinearLayout contentLayout;
    private TextView docTitle;
    private TextView docUploadTime;
    private TextView docContent;

    /**
     * Null until downloadFile first runs, and replaced on each download. The cancel branch of
     * onDownloadClick depends on the cancel label only appearing after downloadFile has run.
     */
    private FileDownloader downloadThread;

    /**
     * Set only by setResult, and kept when the result area is cleared.
     */
    private String downloadUrl;

    private void fillUrlFromClipboard() {
        if (!AppUtil.isNetworkAvailable(this)) {
            return;
        }
        String clipboardText = ClipboardUtil.getClipboardText(this);
        Pattern p = Pattern.compile("https://wk.baidu.com/view/(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(clipboardText);
        if (m.find()) {
            urlText.setText(clipboardText);
            return;
        }
        Pattern p1 = Pattern.compile("https://wenku.baidu.com/view/(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m1 = p1.matcher(clipboardText);
        if (m1.find()) {
            urlText.setText(clipboardText);
            return;
        }
        Pattern p2 = Pattern.compile("http://wk.baidu.com/view/(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p2.matcher(clipboardText);
        if (m2.find()) {
            urlText.setText(clipboardText);
            return;
        }
        Pattern p3 = Pattern.compile("http://wenku.baidu.com/view/(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m3 = p3.matcher(clipboardText);
        if (m3.find()) {
            urlText.setText(clipboardText);
            return;
        }
        Pattern p4 = Pattern.compile("wk.baidu.com/view/(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m4 = p4.matcher(clipboardText);
        if (m4.find()) {
            urlText.setText(clipboardText);
            return;
        }
        Pattern p5 = Pattern.compile("http://wk.baidu.com/view/@(.*?)\\?", Pattern.CASE_INSENSITIVE);
        Matcher m5 = p5.matcher(clipboardText);
        if (m5.find()) {
            urlText.setText(clipboardText);
        }
    }


    /**
     * Hides the clear icon directly, although the text watcher would also hide it once the text is
     * empty.
     */
    private void clearUrlInput(View v) {
        urlText.setText("");
        searchClear.setVisibility(View.GONE);
    }

    /**
     * Returns true when below API 23 or when write access is already granted. On false the system
     * prompt is shown, and the action goes on in onRequestPermissionsResult under requestCode.
     * Only write is checked, though both permissions are requested. Any exception counts as not
     * granted.
     */
    private boolean checkPermission(int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //检测是否有读写sd内容权限
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, requestCode);
                    return false;
                }

            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The handler receives the button, bar and tips so the download thread can update them.
     * Setting the cancel label here is what turns the next click into a cancel. The thread uses
     * whatever downloadUrl the last setResult stored.
     */
    private void downloadFile(Button dBtn, ProgressBar pBar, TextView tips) {
        FileDownloader.DownloadHandler downloadHandler = new FileDownloader.DownloadHandler(this, dBtn, pBar, tips);
        downloadThread = new FileDownloader(this, downloadUrl, downloadHandler);
        tips.setText(getString(R.string.start_downloading));
        dBtn.setText(getString(R.string.download_cancel_btn));
        pBar.setVisibility(View.VISIBLE);
        // The name is the shown title plus ".txt", the same path the open-file branch of
        // onDownloadClick recomputes, so both point at one file as long as the title is unchanged.
        downloadThread.setFilePath(getDownloadDocName(docTitle.getText().toString() + ".txt"));
        downloadThread.start();
    }

    /**
     * The permission check runs before the URL is checked. A grant from this prompt comes back to
     * onParseClick through onRequestPermissionsResult.
     */
    private void onParseClick(View v) {
        if (!checkPermission(REQUEST_EXTERNAL_STORAGE_PARSE)) {
            return;
        }
        String url = urlText.getText().toString();
        DebugLog.log("url=====" + url);

        // A plain prefix test, so leading spaces or extra text before the URL send the input to
        // the else branch and show the input tip.
        if (url.startsWith("https://wk.baidu.com/view/")
                || url.startsWith("https://wenku.baidu.com/view/")
                || url.startsWith("http://wk.baidu.com/view/")
                || url.startsWith("http://wenku.baidu.com/view/")
                || url.startsWith("wenku.baidu.com/view/")
                || url.startsWith("wk.baidu.com/view/")) {
            // Clears any earlier error and resets the download label and tips before the parser
            // opens, so the previous document's state is not carried over.
            urlTips.setText("");
            urlTips.setVisibility(View.GONE);
            downloadBtn.setText(getString(R.string.download_btn));
            tips.setText("");

            Intent intent = new Intent(this, ParserActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            urlTips.setVisibility(View.VISIBLE);
            urlTips.setText(getString(R.string.text_search_input_tips));
        }
    }

    /**
     * Hides and empties the result area and resets the download label. downloadUrl keeps its last
     * value.
     */
    private void onClearContentClick(View v) {
        contentLayout.setVisibility(View.GONE);
        docTitle.setText("");
        docUploadTime.setText("");
        docContent.setText("");
        downloadBtn.setText(getString(R.string.download_btn));
    }

    private void getClipboardData() {
        // Deferred through the decor view's message queue instead of reading the clipboard inside
        // onResume itself.
        getWindow().getDecorView().post(() -> {
            fillUrlFromClipboard();
        });
    }

    /**
     * On API 28 and above the app's own Documents folder is used, otherwise AppUtil's default
     * path. Slashes of both kinds become underscores so a title cannot add subfolders: "a/b\c.txt"
     * becomes "a_b_c.txt". The folder is created if missing, and the result of mkdirs is not
     * checked.
     */
    private String getDownloadDocName(String docName) {
        String docPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            docPath = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/";
        } else {
            docPath = AppUtil.getDefaultStoragePath();
        }
        String fileName = docName.replace('/', '_').replace('\\', '_');
        File docPathF = new File(docPath);
        if (!docPathF.isDirectory()) {
            docPathF.mkdirs();
        }
        return docPathF.getAbsolutePath() + "/" + fileName;
    }

    private void onDownloadClick(View v) {
        String btnText = downloadBtn.getText().toString();
        // Labels are compared with the string resources, so the button text acts as the state:
        // download, cancel or open.
        if (btnText.equals(getString(R.string.download_btn))) {
            if (checkPermission(REQUEST_EXTERNAL_STORAGE_DOWNLOAD_FILE)) {
                downloadFile(downloadBtn, downloadingProgressBar, tips);
            }

        } else if (btnText.equals(getString(R.string.download_cancel_btn))) {
            // Only raises the thread's cancel flag. The UI goes back to the download state at
            // once, without waiting for the thread to stop.
            downloadThread.setCancelled(true);
            tips.setText(getString(R.string.download_canceled));
            downloadingProgressBar.setVisibility(View.GONE);
            downloadBtn.setText(getString(R.string.download_btn));
        } else if (btnText.equals(getString(R.string.open_file))) {
            Intent intent = new Intent(this, OpenFileActivity.class);
            // Recomputes the path from the current title, matching the path set in downloadFile.
            intent.putExtra("docName", getDownloadDocName(docTitle.getText().toString() + ".txt"));
            startActivity(intent);
        }
    }

    private void initView() {
        urlText = findViewById(R.id.parserInput);
        searchClear = findViewById(R.id.search_clear);
        parserBtn = findViewById(R.id.parserBtn);
        urlTips = findViewById(R.id.url_tips);
        tips = findViewById(R.id.doc_tips);
        Button closeBtn = findViewById(R.id.closeBtn);
        downloadBtn = findViewById(R.id.downloadBtn);
        downloadingProgressBar = findViewById(R.id.downloading_progress_bar);
        contentLayout = findViewById(R.id.content_layout);
        docTitle = findViewById(R.id.doc_title);
        docUploadTime = findViewById(R.id.doc_date);
        docContent = findViewById(R.id.doc_content);
        Button filesBtn = findViewById(R.id.file_btn);
        urlText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim() makes whitespace-only input count as empty, so the clear icon stays
                // hidden for it.
                if (urlText.getText().toString().trim().equals("")) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        searchClear.setOnClickListener((v) -> {
            clearUrlInput(v);
        });
        parserBtn.setOnClickListener((v) -> {
            onParseClick(v);
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, parserBtn.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margin takes the parse button's width as it reads at this point in onCreate.
        params.rightMargin = parserBtn.getWidth();

        searchClear.setLayoutParams(params);
        closeBtn.setOnClickListener((v) -> {
            onClearContentClick(v);
        });
        downloadBtn.setOnClickListener((v) -> {
            onDownloadClick(v);
        });
        filesBtn.setOnClickListener((v) -> {
            onOpenFileClick(v);
        });
    }

    private void onOpenFileClick(View v) {
        if (checkPermission(REQUEST_EXTERNAL_STORAGE_OPEN_FILE)) {
            openFile();
        }
    }

    private void openFile() {
        Intent i = new Intent(this, DownloadedFileActivity.class);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initView();
        // The static flag makes this run in the first MainActivity onCreate of a process only. The
        // loader then starts only when no user info has been saved.
        if (!isInstall) {
            isInstall = true;
            if (!AppUtil.hasUserInfo(this)) {
                UserInfoLoader userInfoLoader = new UserInfoLoader(this);
                userInfoLoader.start();
            }
        }
        //Google广告初始化
        MobileAds.initialize(this, initializationStatus -> {
        });
        LinearLayout adLayout = findViewById(R.id.ad_layout);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Logged on every onCreate, including recreations.
        FlurryAgent.logEvent("main_ads");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //先判断有没有权限
        if (requestCode == REQUEST_EXTERNAL_STORAGE_DOWNLOAD_FILE || requestCode == REQUEST_EXTERNAL_STORAGE_PARSE) {
            // grantResults follow PERMISSIONS_STORAGE order: [0] is read and [1] is write, and
            // both must be granted. They are empty when the prompt was cancelled.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_PARSE) {
                    // Calls onParseClick again, which checks the now-granted permission and then
                    // validates the URL.
                    onParseClick(parserBtn);
                } else {
                    // Starts the download directly without rechecking the button label, using the
                    // current downloadUrl.
                    downloadFile(downloadBtn, downloadingProgressBar, tips);
                }
            } else {
                //拒绝
                Toast.makeText(this, getString(R.string.refuse), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_OPEN_FILE) {
            // Uses the same rule as the other branch: both read and write must be granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openFile();
            } else {
                //拒绝
                Toast.makeText(this, getString(R.string.refuse), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the app can replace typed text with a matching
        // clipboard URL.
        getClipboardData();
    }

    /**
     * Shows the error under the input and enables the parse button again.
     */
    public void setErrorResult(String error) {
        urlTips.setVisibility(View.VISIBLE);
        urlTips.setText(error);
        parserBtn.setEnabled(true);
    }

    /**
     * Reads the four keys from data. If "doc_upload_time" is missing, String.format inserts the
     * text "null". The stored download_url is what the next downloadFile uses, and the parse
     * button is enabled again.
     */
    public void setResult(HashMap<String, String> data) {
        contentLayout.setVisibility(View.VISIBLE);
        docTitle.setText(data.get("doc_name"));
        docUploadTime.setText(String.format(getString(R.string.text_upload_date), data.get("doc_upload_time")));
        docContent.setText(data.get("doc_content"));
        downloadUrl = data.get("download_url");
        parserBtn.setEnabled(true);
    }
}
