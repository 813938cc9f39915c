/*
 * Formats timestamps as fourteen-digit year-to-second text and opens the system share chooser for
 * one file. formatTime uses one static calendar and formatter for every call.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShareHelper {
    public static final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public static String formatTime(long timeInMillis) {
        // Each call resets the shared calendar, so the result reflects only timeInMillis.
        calendar.setTimeInMillis(timeInMillis);
        return dateFormat.format(calendar.getTime());
    }

    public static void shareFile(Context context, String chooserTitle, String filePath, String content) {
            /*
             * 调用系统分享方法，输出到 其他地方
             */
        File file = new File(filePath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        File txtPath = new File(path, "");
        File newFile = new File(txtPath, file.getName());

        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);

        DebugLog.log("txtPath====>" + txtPath.getAbsolutePath());
        DebugLog.log("newFile====>" + newFile.getAbsolutePath());
        DebugLog.log("context.getPackageName().fileprovider====>" + context.getPackageName() + ".fileprovider");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
}
