/*
 * Helps turn a paged document loaded in a web page into one standalone HTML file. The build*Script
 * methods return JavaScript strings for the caller to run in that page: they scroll, expand
 * panels, click load-more and close buttons, and pass page markup and styles back through
 * window.sourceObj callbacks keyed by page number. buildPageHtml then joins the collected styles
 * and page fragments, in numeric key order, into a single document and writes it to disk.
 * parseTotalPages reads the page count from the page source.
 */
package app.util;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {

    /**
     * True when non-blank text remains after every <...> tag is stripped, or when an <img tag is
     * present; for example, <p>hi</p> leaves hi and gives true, while <div><br></div> gives false,
     * as do null and empty input.
     */
    public static boolean containsHtml(String html) {
        DebugLog.log("checkHtml======"+html);
        if (html == null) {
            return false;
        }
        String htmlStr = "<[^>]+>";
        Pattern pattern = Pattern.compile(htmlStr, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(html);
        htmlStr = m.replaceAll("");
        htmlStr = htmlStr.trim();
        if (!"".equals(htmlStr)) {
            return true;
        }
        if (html.contains("<img")) {
            return true;
        }
        return false;
    }

    /**
     * Clicks the first foldpagewg-icon element only when it is within 100 pixels below the visible
     * area.
     */
    public static String buildLoadingScript() {
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";

        // Example: viewport 800, offsetTop 1500 and scrollTop 650 give top 850, which is at most
        // 900, so the element counts as in view.
        jsScript += "function isInViewPortOfOne (el) {";
        // 视口高度
        jsScript += "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        // 节点顶部偏移量
        jsScript += "const offsetTop = el.offsetTop;";
        // 滚动条距离顶部高度
        jsScript += "const scrollTop = document.documentElement.scrollTop;";
        // 节点在当前视口中顶部位置
        jsScript += "const top = offsetTop - scrollTop;";
        // 判断可视区域高度 是否在节点顶部上
        jsScript += "return top <= viewPortHeight + 100;";
        jsScript += "}";

        // 加载更多按钮
        jsScript += "var loadingBtn=document.getElementsByClassName('foldpagewg-icon')[0];";
        // 按钮存在，点击按钮
        jsScript += "if(loadingBtn&&isInViewPortOfOne(loadingBtn)){loadingBtn.click();}";

        return jsScript;
    }

    public static String buildMoreButtonScript(int pageNo) {
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        jsScript += "function isInViewPortOfOne (el) {";
        // 视口高度
        jsScript += "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        // 节点顶部偏移量
        jsScript += "const offsetTop = el.offsetTop;";
        // 滚动条距离顶部高度
        jsScript += "const scrollTop = document.documentElement.scrollTop;";
        // 节点在当前视口中顶部位置
        jsScript += "const top = offsetTop - scrollTop;";
        // 判断可视区域高度 是否在节点顶部上
        jsScript += "return top <= viewPortHeight + 100;";
        jsScript += "};";

        // 加载更多按钮
        jsScript += "var moreBtn=document.getElementsByClassName('pagerwg-button')[0];";

        jsScript+="var page=document.getElementById('pageNo-"+pageNo+"');";
        jsScript+="if(moreBtn&&page&&moreBtn.offsetTop>0){var copyright=document.getElementById('copyright');if(copyright){window.scrollTo(0,copyright.offsetTop+100);console.log('copyright==='+copyright.offsetTop);}}";

        // 按钮存在，并且可见，点击按钮
        jsScript += "if(moreBtn&&isInViewPortOfOne(moreBtn)){moreBtn.click();}";
        DebugLog.log("StyleID==="+jsScript);
        return jsScript;
    }

    /**
     * Clicks every close-btn element and then every btn-cancel element, in document order.
     */
    public static String buildCloseDialogScript() {
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        jsScript += "function isInViewPortOfOne (el) {";
        // 视口高度
        jsScript += "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        // 节点顶部偏移量
        jsScript += "const offsetTop = el.offsetTop;";
        // 滚动条距离顶部高度
        jsScript += "const scrollTop = document.documentElement.scrollTop;";
        // 节点在当前视口中顶部位置
        jsScript += "const top = offsetTop - scrollTop;";
        // 判断可视区域高度 是否在节点顶部上
        jsScript += "return top <= viewPortHeight + 100;";
        jsScript += "}";

        // 关闭按钮
        jsScript += "var closeBtn=document.getElementsByClassName('close-btn');";
        jsScript += "for (var i=0;i<closeBtn.length;i++){";
        // 按钮存在，点击按钮
        jsScript += "    if(closeBtn){closeBtn.item(i).click();}";
        jsScript += "}";
        // 取消按钮
        jsScript += "var cancelBtn=document.getElementsByClassName('btn-cancel');";
        jsScript += "for (var i=0;i<cancelBtn.length;i++){";
        // 按钮存在，点击按钮
        jsScript += "    if(cancelBtn){cancelBtn.item(i).click();}";
        jsScript += "}";
        return jsScript;
    }

    /**
     * Keys of both maps must parse as integers, or parseInt throws NumberFormatException; they are
     * sorted numerically so that 10 follows 9 rather than 1. The file is written to fullPath, and
     * the content is still returned if that write fails.
     */
    public static String buildPageHtml(Document document, String fullPath, String title, HashMap<String, String> styleList, HashMap<String, String> pageList){
        Object[] arrTmp = styleList.keySet().toArray();
        int[] arr = new int[arrTmp.length];
        for (int i = 0; i < arrTmp.length; i++) {
            arr[i] = Integer.parseInt(arrTmp[i].toString());
        }
        Arrays.sort(arr);

        String styleFormat = "<style>%s</style>";

        StringBuilder style = new StringBuilder("");

        // Removed duplicates make get return null below, so those keys are skipped; which key of a
        // duplicate survives follows HashMap iteration order.
        removeDuplicateValues(styleList);

        for (int i = 0; i < arr.length; i++) {
            int key=arr[i];
            String value = styleList.get(Integer.valueOf(key).toString());
            if(value!=null){
                style.append(String.format(styleFormat,value+"\n"));
            }
        }
        String pageRootName = "retype-page wk-container page-%d";
        String divFormat = "<div class=\"gap\">&nbsp;</div>\n";
        // The live element with id pageNo-1 is preferred as the page template, and the gap spacer
        // is dropped when it is found.
        Element element = document.getElementById("pageNo-1");
        if (element != null) {
            divFormat = "";

            String contentTag;
            // After emptying, only the opening and closing tags remain, so the single >< between
            // them marks where %s takes the page content.
            element.empty();
            // Percent signs are doubled so that String.format keeps them as text; for example,
            // width:100% becomes width:100%%.
            contentTag = element.outerHtml().replace("%", "%%");
            // Both %d placeholders later receive the same page number, so their order in the
            // markup does not matter.
            contentTag = contentTag.replace("pageNo-1", "pageNo-%d");
            contentTag = contentTag.replace("data-page-no=\"1\"", "data-page-no=\"%d\"");
            // 空元素的 "><" 处留给页面内容
            contentTag = contentTag.replace("><", ">%s<");
            contentTag += "\n";

            divFormat += contentTag;
            DebugLog.log("contentTagOuterHtml element.outerHtml()====" + divFormat);
        } else {
            // Fallback template is the first element with class page-1, kept after the gap spacer,
            // with its class and data-page value turned into placeholders.
            Elements elements = document.getElementsByClass("page-1");
            element = !elements.isEmpty() ? elements.get(0) : null;
            if (element != null) {
                element.empty();
                String contentTagOuterHtml = element.outerHtml().replace("%", "%%");
                contentTagOuterHtml = contentTagOuterHtml.replace("retype-page wk-container page-1", "retype-page wk-container page-%d");
                contentTagOuterHtml = contentTagOuterHtml.replace("data-page=\"1\"", "data-page=\"%d\"");
                contentTagOuterHtml = contentTagOuterHtml.replace("><", ">%s<");
                contentTagOuterHtml += "\n";
                DebugLog.log("contentTagOuterHtml element.outerHtml()====" + divFormat + contentTagOuterHtml);
                divFormat += contentTagOuterHtml;
            } else {
                // Used when neither element exists; like the cloned templates, it takes two %d and
                // one %s.
                divFormat += "<div class=\"" + pageRootName + "\" data-page=\"%d\" style=\"position: relative;\">%s</div>\n";
            }
        }

        Object[] pageTmp = pageList.keySet().toArray();
        int[] pageArr = new int[pageTmp.length];
        for (int i = 0; i < pageTmp.length; i++) {
            pageArr[i] = Integer.parseInt(pageTmp[i].toString());
        }
        Arrays.sort(pageArr);

        StringBuilder contentBuilder = new StringBuilder("");
        String key;
        String pageData;
        DebugLog.log("页面数据长度====="+pageTmp.length);
        int pageNo = 1;
        // Pages are numbered by position, not by key: keys 3, 7 and 12 become pages 1, 2 and 3,
        // and pageNo is passed twice to fill both %d.
        for (int i = 0; i < pageArr.length; i++) {
            key = Integer.valueOf(pageArr[i]).toString();
            pageData=pageList.get(key);
            pageData += "\n";
            contentBuilder.append(String.format(Locale.getDefault(), divFormat, pageNo ,pageNo,pageData));
            pageNo++;
        }

        String readerContainer = "<div class=\"reader-container\" style=\"height: auto;\">%s</div>";
        // This template is passed through String.format, hence 100%% for the width; the style
        // block and title are inserted unchanged.
        String contentFormat = "<html><header><meta charset=\"UTF-8\"/><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>%s<title>%s</title></header><body><div style=\"width:100%%;margin:0 auto;\">%s</div></body></html>";
        String readerTemplate = String.format(readerContainer, contentBuilder.toString());
        String content = String.format(contentFormat, style.toString(), title, readerTemplate);
        try {
            // 存储完整html
            FileUtil.writeFile(fullPath, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Reads the inner HTML of the element with id pageNo-<n>, otherwise of the first element with
     * class page-<n>, and hands it with n to getPageHtml; a page that is absent sends an empty
     * string.
     */
    public static String buildPageExtractScript(int pageNo) {
        String jsScript = "";
        jsScript += "var pageContent='';";
        jsScript += "var page=document.getElementById('pageNo-" + pageNo + "');";
        jsScript += "if(page){";
        jsScript += "pageContent=page.innerHTML;";
        jsScript += "}";

        jsScript += "else{ var pageNo= document.getElementsByClassName('page-" + pageNo + "')[0];";

        jsScript += "if(pageNo){";
        jsScript += "pageContent=pageNo.innerHTML;";
        jsScript += "}";
        jsScript += "}";

        jsScript += "window.sourceObj.getPageHtml(pageContent," + pageNo + ");";
        return jsScript;
    }

    /**
     * Of all style elements, keeps the last one that mentions #pageNo-<n> .reader-parent or, once
     * trimmed, starts with html, and passes it, or an empty string, to getStyleHtml.
     */
    public static String buildStyleScript(int pageNo) {
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        // 样式表加载
        jsScript += "var styles=document.getElementsByTagName('style');";
        jsScript += "var styleContent='';";
        jsScript += "for (var i=0;i<styles.length;i++){";
        jsScript += "var style=styles.item(i).innerHTML;";
        jsScript+="var index=style.indexOf('#pageNo-" + pageNo + " .reader-parent');";
        jsScript+="if(index!=-1){styleContent=style;}";
        jsScript += "else{var styleTemp=style.trim(); if(styleTemp.indexOf('html,')==0) styleContent=style;";
        jsScript += "}";
        jsScript += "}";

        jsScript += "window.sourceObj.getStyleHtml(styleContent," + pageNo + ");";
        DebugLog.log("style js===" + jsScript);
        return jsScript;
    }

    /**
     * Returns the digits after the first "totalPageNum":" match, or 0 when there is none; for
     * example, "totalPageNum":"42" matches up to 42, and the text after the last quote is 42.
     */
    public static int parseTotalPages(String html){
        // totalPageNum
        Pattern pattern = Pattern.compile("\"totalPageNum\":\"[0-9]+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        int totalPageNumber = 0;
        if (matcher.find()){
            String number = matcher.group();
            number = number.substring(number.lastIndexOf("\"")+1, number.length());
            totalPageNumber = Integer.parseInt(number);
        }

        DebugLog.log("html===="+html);
        DebugLog.log("totalPageNumber=Integer.parseInt(number)===" + totalPageNumber);
        return totalPageNumber;
    }

    /**
     * Keeps the first entry seen for each value, in HashMap iteration order, and removes later
     * duplicates through the iterator, which avoids ConcurrentModificationException; the map is
     * changed in place.
     */
    public static void removeDuplicateValues(HashMap<String, String> map)
    {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        HashSet<String> tmpSet = new HashSet<>();
        while (it.hasNext())
            if (!tmpSet.add(it.next().getValue()))
                it.remove();
    }

    /**
     * Wrapped in an immediately invoked function so the early return is valid and the variables
     * stay out of global scope; it scrolls to 100 pixels below the first foldpagewg-icon element.
     */
    public static String buildScrollToLoadingScript() {
        String jsScript = "(function(){";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        jsScript += "function isInViewPortOfOne (el) {";
        // 视口高度
        jsScript += "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        // 节点顶部偏移量
        jsScript += "const offsetTop = el.offsetTop;";
        // 滚动条距离顶部高度
        jsScript += "const scrollTop = document.documentElement.scrollTop;";
        // 节点在当前视口中顶部位置
        jsScript += "const top = offsetTop - scrollTop;";
        // 判断可视区域高度 是否在节点顶部上
        jsScript += "return top <= viewPortHeight + 100;";
        jsScript += "}";

        // 加载更多按钮
        jsScript += "var loadingBtn=document.getElementsByClassName('foldpagewg-icon')[0];";
        // 按钮存在，滚动到按钮位置
        jsScript += "if(loadingBtn){window.scrollTo(0,loadingBtn.offsetTop+100);}";
        jsScript += "else{return;}";
        jsScript += "})();";

        return jsScript;
    }

    public static String buildScrollPageScript(String pageId) {
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        jsScript += "var copyright=document.getElementsByClassName('copyright')[0];";
        jsScript += "var finished=-1;";
        jsScript += "var copyrightOffset=300;";
        jsScript += "if(copyright){copyrightOffset=copyright.offsetTop;}";

        // 展开所有阅读面板
        jsScript += "var moreBtn= document.getElementsByClassName('arrow-wrap')[0];";
        jsScript += "if(moreBtn){moreBtn.click();} ";
        jsScript += "moreBtn= document.getElementsByClassName('pagerwg-arrow-lower')[0];";
        jsScript += "if(moreBtn){moreBtn.click();} ";

        jsScript += "var page=document.getElementById('pageNo-" + pageId + "');";
        jsScript += "if(page&&page.offsetTop<copyrightOffset){window.scrollTo(0,page.offsetTop);}";
        jsScript += "else{ var pageNo= document.getElementsByClassName('page-" + pageId + "')[0]; if(pageNo&&pageNo.offsetTop<copyrightOffset){window.scrollTo(0,pageNo.offsetTop);}else{ finished=1;} }";
        jsScript += "window.sourceObj.scrollPosition(finished," + pageId + ");";
        DebugLog.log("scrollPageById====" + jsScript);
        return jsScript;
    }

    public static String buildScrollToPageScript(String pageId){
        String jsScript = "";
        jsScript += "var script = document.createElement('script');";
        jsScript += "script.type = 'text/javascript';";
        jsScript+="var copyright=document.getElementsByClassName('copyright')[0];";
        jsScript += "var finished=-1;";
        jsScript+="var page=document.getElementById('pageNo-"+pageId+"');";
        jsScript+="if(page&&copyright&&copyright.offsetTop>0){window.scrollTo(0,copyright.offsetTop-500);}else{finished=1;}";
        jsScript += "window.sourceObj.scrollPosition(finished," + pageId + ");";
        DebugLog.log("scrollPageById====" + jsScript);
        return jsScript;
    }
}
