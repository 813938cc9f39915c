/*
 * Returns the text of the first item on the system clipboard, or an empty string when there is no
 * clipboard service, clip, item or text.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {

    //获取剪贴板的内容
    public static String getClipboardText(Context context){
        String copyFrom = "";
        ClipboardManager clipManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipManager!=null&&clipManager.hasPrimaryClip()){
            ClipData clipData = clipManager.getPrimaryClip();
            if(clipData.getItemCount()>0){
                ClipData.Item item = clipData.getItemAt(0);
                // An item holding no text returns null from getText, which is turned into an empty
                // string.
                copyFrom = item.getText() == null ? "" : item.getText().toString();
                if(!TextUtils.isEmpty(copyFrom)){
                    return copyFrom;
                }
            }
        }
        return "";
    }
}
