/*
 * Streams an HTTP resource to a local file on a worker thread and reports each stage to a
 * DownloadHandler, which updates a progress bar, status text and action button on the handler's
 * own thread. The caller builds the handler, constructs the downloader, sets the target path with
 * setFilePath and then calls start. run appends the common query parameters and requires HTTP 200,
 * then copies the body in 1024-byte chunks. It posts message code 0 for started, 1 for progress, 2
 * for finished, -1 for failed and -2 for cancelled.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvario.docbuilder.R;

import app.util.HttpFetcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class FileDownloader extends Thread {
    public final DownloadHandler handler;
    public final String url;
    public final Context context;

    /**
     * Must be set before start; run reads it only after the server answers 200 and opens it with
     * FileOutputStream, which overwrites an existing file.
     */
    public String filePath;

    /**
     * Volatile so a setCancelled call from another thread reaches the copy loop, which tests it
     * before every read and after every write.
     */
    public volatile boolean cancelled = false;

    public final String getFilePath() {
        return this.filePath;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileDownloader(Context context, String url, DownloadHandler downloadHandler) {

        this.context = context;
        this.url = url;
        this.handler = downloadHandler;
    }

    @Override
    public void run() {
        super.run();
        OutputStream outputStream;
        InputStream inputStream = null;
        String filePath = "";
        // Reused only for the start message; later messages are obtained fresh because a Message
        // must not be changed after it has been sent.
        Message message = handler.obtainMessage();
        try {
            HashMap<String, String> h = HttpFetcher.getCommonParams(context);
            String requestUrl = HttpFetcher.appendParams(this.url, h);

            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            // 如果响应码不是200
            int code = conn.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK) {
                Message errorMessage = handler.obtainMessage();
                errorMessage.what = -1;
                handler.sendMessage(errorMessage);
                return;
            }

            // Is -1 when the server sends no length, and that value is passed on unchanged in arg2
            // as the progress maximum.
            int length = conn.getContentLength();
            inputStream = conn.getInputStream();
            filePath = getFilePath();
            outputStream = new FileOutputStream(filePath);

            message.arg1 = 0;
            message.arg2 = length;
            message.what = 0;
            message.obj = filePath;
            handler.sendMessage(message);

            byte[] b = new byte[1024];
            int len;
            int count = 0;
            // arg1 carries the running byte total; for example, after five full chunks count is
            // 5120.
            while (!cancelled && (len = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
                count = count + len;
                message = handler.obtainMessage();
                message.arg1 = count;
                message.arg2 = length;
                message.what = 1;
                handler.sendMessage(message);

                // Checked again after the write so the chunk just saved is counted in the -2
                // message before the loop stops.
                if (cancelled) {
                    message = handler.obtainMessage();
                    message.arg1 = count;
                    message.arg2 = length;
                    message.what = -2;
                    handler.sendMessage(message);
                    break;
                }
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Message errorMessage = handler.obtainMessage();
            errorMessage.what = -1;
            handler.sendMessage(errorMessage);
            return;
        }
        // A cancelled run has already posted -2, so the path is reported as finished only while
        // the flag is still false.
        if (!cancelled) {
            message = handler.obtainMessage();
            message.what = 2;
            message.obj = filePath;

            handler.sendMessage(message);
        }
    }

    /**
     * Uses the default Handler constructor, so it binds to the Looper of the creating thread; that
     * thread must be the UI thread, since every branch touches views.
     */
    public static class DownloadHandler extends Handler {
        public final Context context;
        public final ProgressBar progressBar;
        public final TextView statusText;
        public final Button actionButton;

        public DownloadHandler(Context context, Button btn, ProgressBar progressBar, TextView statusText) {

            this.context = context;
            this.progressBar = progressBar;
            this.statusText = statusText;
            this.actionButton = btn;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                progressBar.setMax(message.arg2);
                statusText.setText(context.getString(R.string.start_downloading));
            } else if (message.what == 1) {
                progressBar.setProgress(message.arg1);
                // The percentage is arg1 over arg2 as a float times 100; for example, 51200 of
                // 204800 bytes gives 25.0.
                statusText.setText(String.format(context.getString(R.string.downloading), message.arg1 * 1f / message.arg2 * 100));
            } else if (message.what == 2) {
                statusText.setText(Html.fromHtml(String.format("<font color='#07c160'>%s</font>", context.getString(R.string.downloaded))));
                actionButton.setText(context.getString(R.string.open_file));
                progressBar.setVisibility(View.GONE);
            } else if (message.what == -1) {
                // download failed
                statusText.setText(context.getString(R.string.download_failed));
                progressBar.setVisibility(View.GONE);
                actionButton.setText(context.getString(R.string.download_btn));

                // Resolves the theme attribute buttonPrimary to a resource id so the button's
                // background is reset after a failure.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.buttonPrimary, typedValue, true);
                int cl = typedValue.resourceId;
                actionButton.setBackgroundResource(cl);
            } else if (message.what == -1000) {
                statusText.setText("");
                actionButton.setText(context.getString(R.string.download_btn));
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.network_is_invalid), Toast.LENGTH_LONG).show();
            } else if (message.what == -2) {
                // download canceled
                statusText.setText(context.getString(R.string.download_canceled));
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
