package app.util;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlBuilder {

    /**
     * Returns true when any visible text remains after every tag is stripped; for example
     * "<p>hi</p>" becomes "hi". If only whitespace remains, the raw input must contain "<img". So
     * "<p> </p>" gives false, "<img src=a>" gives true, and null or "" give false.
     */
    public static boolean containsHtml(String content) {
        DebugLog.log("checkHtml======" + content);
        if (content == null) {
            return false;
        }
        boolean hasContent = false;
        Matcher matcher = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(content);
        String filterContent = matcher.replaceAll("");
        if (!"".equals(filterContent.trim())) {
            hasContent = true;
        }
        if (hasContent) {
            return true;
        }
        if (content.contains("<img")) {
            hasContent = true;
        }
        return hasContent;
    }

    public static String buildLoadingScript() {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        // The helper treats an element as visible when its top edge, relative to the current
        // scroll, is at most 100px below the viewport height, so the button is clicked just before
        // it scrolls into view.
        script = script + "function isInViewPortOfOne (el) {";
        script = script + "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        script = script + "const offsetTop = el.offsetTop;";
        script = script + "const scrollTop = document.documentElement.scrollTop;";
        script = script + "const top = offsetTop - scrollTop;";
        script = script + "return top <= viewPortHeight + 100;";
        script = script + "}";
        script = script + "var loadingBtn=document.getElementsByClassName('foldpagewg-icon')[0];";
        // Only the first element with this class is considered, and nothing happens when none
        // exists.
        script = script + "if(loadingBtn&&isInViewPortOfOne(loadingBtn)){loadingBtn.click();}";
        return script;
    }

    public static String buildPageScript(int pageNumber) {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "function isInViewPortOfOne (el) {";
        script = script + "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        script = script + "const offsetTop = el.offsetTop;";
        script = script + "const scrollTop = document.documentElement.scrollTop;";
        script = script + "const top = offsetTop - scrollTop;";
        script = script + "return top <= viewPortHeight + 100;";
        script = script + "};";
        script = script + "var moreBtn=document.getElementsByClassName('pagerwg-button')[0];";
        // pageNumber is written into the script as text, so the check looks for the element with
        // id "pageNo-N".
        script = script + "var page=document.getElementById('pageNo-" + pageNumber + "');";
        script = script + "if(moreBtn&&page&&moreBtn.offsetTop>0){var copyright=document.getElementById('copyright');if(copyright){window.scrollTo(0,copyright.offsetTop+100);console.log('copyright==='+copyright.offsetTop);}}";
        script = script + "if(moreBtn&&isInViewPortOfOne(moreBtn)){moreBtn.click();}";
        DebugLog.log("StyleID===" + script);
        return script;
    }

    public static String buildCloseDialogScript() {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "function isInViewPortOfOne (el) {";
        script = script + "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        script = script + "const offsetTop = el.offsetTop;";
        script = script + "const scrollTop = document.documentElement.scrollTop;";
        script = script + "const top = offsetTop - scrollTop;";
        script = script + "return top <= viewPortHeight + 100;";
        script = script + "}";

        // Every element with either class is clicked, one after another, so all open dialogs of
        // both kinds are dismissed in one run.
        script = script + "var closeBtn=document.getElementsByClassName('close-btn');";
        script = script + "for (var i=0;i<closeBtn.length;i++){";
        script = script + "    if(closeBtn){closeBtn.item(i).click();}";
        script = script + "}";
        script = script + "var cancelBtn=document.getElementsByClassName('btn-cancel');";
        script = script + "for (var i=0;i<cancelBtn.length;i++){";
        script = script + "    if(cancelBtn){cancelBtn.item(i).click();}";
        script = script + "}";

        return script;
    }

    /**
     * Style and page keys must parse as int, or Integer.parseInt throws NumberFormatException.
     * Both maps are read in numeric key order, so "10" comes after "2". A file write failure is
     * printed and ignored, and the built HTML is still returned.
     */
    public static String buildHtml(Document doc, String path, String title, HashMap<String, String> styles, HashMap<String, String> pages) {

        Set<String> styleKeys = styles.keySet();
        Object[] styleArray = styleKeys.toArray();
        int[] styleIds = new int[styleArray.length];

        for (int i = 0; i < styleIds.length; i++) {
            styleIds[i] = Integer.parseInt(styleArray[i].toString());
        }
        // Sorting the parsed ints rather than the strings gives numeric order: keys "1","10","2"
        // give styles 1, 2, 10.
        Arrays.sort(styleIds);
        StringBuilder styleBuilder = new StringBuilder("");

        for (int item : styleIds) {
            styleBuilder.append(String.format("<style>%s</style>", styles.get(Integer.valueOf(item).toString()) + "\n"));
        }

        Element pageElement = doc.getElementById("pageNo-1");
        String htmlTemplate = "<div id=\"pageNo-%d\" data-page-no=\"%d\">%s</div>\n";
        // If doc yields an element for "pageNo-1", its outerHtml() text becomes the per-page template. The
        // format call below then needs exactly %d, %d, %s in that order, so any other '%' in that
        // markup is doubled first.
        if (pageElement != null) {
            // empty() removes the element's children in doc itself, so its outer HTML is just the
            // open and close tags. For example <div id="pageNo-1" data-page-no="1"></div> becomes
            // <div id="pageNo-%d" data-page-no="%d">%s</div>, with the content slot at the "><"
            // between the tags.
            pageElement.empty();
            htmlTemplate = pageElement.outerHtml()
                    .replace("%", "%%")
                    .replace("pageNo-1", "pageNo-%d")
                    .replace("data-page-no=\"1\"", "data-page-no=\"%d\"")
                    .replace("><", ">%s<") + "\n";
            DebugLog.log("contentTagOuterHtml element.outerHtml()====" + htmlTemplate);
        }

        Set<String> pageKeys = pages.keySet();
        Object[] pageArray = pageKeys.toArray();
        int[] pageIds = new int[pageArray.length];

        for (int i = 0; i < pageIds.length; i++) {
            pageIds[i] = Integer.parseInt(pageArray[i].toString());
        }
        Arrays.sort(pageIds);
        StringBuilder pageBuilder = new StringBuilder("");
        DebugLog.log("页面数据长度=====" + pageArray.length);
        // Output page numbers run from 1 without gaps, whatever the keys are. Keys "3","7","12"
        // produce pageNo-1, pageNo-2 and pageNo-3, in that order.
        int pageNumber = 1;
        for (int item : pageIds) {
            // The extra newline goes inside each page's %s slot, after the fragment text.
            String page = pages.get(Integer.valueOf(item).toString()) + "\n";
            pageBuilder.append(String.format(Locale.getDefault(),
                    htmlTemplate, pageNumber, pageNumber, page));
            pageNumber++;
        }
        String pageContainer = String.format("<div class=\"reader-container\" style=\"height: auto;\">%s</div>", pageBuilder.toString());
        // The doubled percent becomes a single "100%" width once template is formatted below.
        String divTemplate = "<div style=\"width:100%%;margin:0 auto;\">%s</div>";
        String headerTemplate = "<header><meta charset=\"UTF-8\"/><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>%s<title>%s</title></header>";
        String bodyTemplate = "<body>" + divTemplate + "</body>";
        String template = "<html>" + headerTemplate + bodyTemplate + "</html>";
        DebugLog.log("htmlTemplate=====" + template);
        // The three arguments fill the template's %s slots in order: the style blocks in the head,
        // then the title, then the page container in the body. Because they are passed as
        // arguments, any % inside them is kept as written.
        String html = String.format(template, styleBuilder.toString(), title, pageContainer);
        try {
            FileUtil.writeFile(path, html);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return html;
    }

    public static String getPageHtmlScript(int pageNumber) {
        // Sends the inner HTML of element pageNo-N and the number N to the host's getPageHtml.
        return "window.sourceObj.getPageHtml(" + "document.getElementById('pageNo-" + pageNumber + "').innerHTML," + pageNumber + ")";
    }

    public static String getStyleScript(int pageNumber) {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "var styles=document.getElementsByTagName('style');";
        script = script + "var styleContent='';";
        script = script + "for (var i=0;i<styles.length;i++){";
        script = script + "var style=styles.item(i).innerHTML;";
        // The trailing space in the search text keeps page 1 from matching "#pageNo-10
        // .reader-parent". Each later match replaces styleContent, so the last matching style
        // block wins. If none matches, an empty string is sent.
        script = script + "var index=style.indexOf('#pageNo-" + pageNumber + " .reader-parent');";
        script = script + "if(index!=-1){styleContent=style;}";
        script = script + "}";
        script = script + "window.sourceObj.getStyleHtml(styleContent," + pageNumber + ");";

        return script;
    }

    /**
     * Reads the first "totalPageNum":"digits" match and takes the text after its last quote. For
     * example "totalPageNum":"42" gives 42. Returns 0 when no match is found. A digit run too
     * large for int makes parseInt throw NumberFormatException.
     */
    public static int parseTotalPages(String html) {
        String regex = "\"totalPageNum\":\"[0-9]+";
        int totalPageNumber = 0;
        Pattern patt = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patt.matcher(html);
        if (matcher.find()) {
            String matchResult = matcher.group();
            int index = matchResult.lastIndexOf("\"");
            String number = matchResult.substring(index + 1, matchResult.length());
            totalPageNumber = Integer.parseInt(number);
        }
        DebugLog.log("html====" + html);
        DebugLog.log("totalPageNumber=Integer.parseInt(number)===" + totalPageNumber);
        return totalPageNumber;
    }

    public static String buildScrollScript() {
        // The wrapping function makes the bare return in the else branch legal, ending the script
        // when no fold icon exists.
        String script = "(function(){";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "function isInViewPortOfOne (el) {";
        script = script + "const viewPortHeight = window.innerHeight || document.documentElement.clientHeight || document.body.clientHeight;";
        script = script + "const offsetTop = el.offsetTop;";
        script = script + "const scrollTop = document.documentElement.scrollTop;";
        script = script + "const top = offsetTop - scrollTop;";
        script = script + "return top <= viewPortHeight + 100;";
        script = script + "}";

        script = script + "var loadingBtn=document.getElementsByClassName('foldpagewg-icon')[0];";
        // Scrolls so the page sits 100px below the fold icon's top edge.
        script = script + "if(loadingBtn){window.scrollTo(0,loadingBtn.offsetTop+100);}else{return;}";
        script = script + "})();";
        return script;
    }

    /**
     * pageId appears twice, once inside the quoted element id and once as a bare JavaScript
     * argument, so it has to be valid numeric text for the script to parse.
     */
    public static String buildScrollToPageScript(String pageId) {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "var copyright=document.getElementsByClassName('copyright')[0];";
        script = script + "var finished=-1;";
        script = script + "var copyrightOffset=300;";
        script = script + "if(copyright){copyrightOffset=copyright.offsetTop;}";
        script = script + "var page=document.getElementById('pageNo-" + pageId + "');";
        script = script + "if(page&&page.offsetTop<copyrightOffset){window.scrollTo(0,page.offsetTop);}else{finished=1;}";
        script = script + "window.sourceObj.scrollPosition(finished," + pageId + ");";
        DebugLog.log("scrollPageById====" + script);
        return script;
    }


    public static String buildScrollToCopyrightScript(String pageId) {
        String script = "";
        script = script + "var script = document.createElement('script');";
        script = script + "script.type = 'text/javascript';";
        script = script + "var copyright=document.getElementsByClassName('copyright')[0];";
        script = script + "var finished=-1;";
        script = script + "var page=document.getElementById('pageNo-" + pageId + "');";
        script = script + "if(page&&copyright&&copyright.offsetTop>0){window.scrollTo(0,copyright.offsetTop-500);}else{finished=1;}";
        script = script + "window.sourceObj.scrollPosition(finished," + pageId + ");";
        DebugLog.log("scrollPageById====" + script);
        return script;
    }
}
