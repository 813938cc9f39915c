/*
 * Tests the page-building and script helpers of HtmlUtil and HtmlBuilder. build writes each
 * document into a JUnit temporary folder and checks that the returned HTML equals the file's
 * bytes, so every page test also checks what was saved. run executes an injected script with Rhino
 * against a scripted page object and reports the actions it took as a comma-separated list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** The rules the parser screens rest on when they build the saved file. */
public class HtmlUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pairs consecutive arguments as key and value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String build(String source, HashMap<String, String> styles, HashMap<String, String> pages) throws Exception {
        File file = new File(folder.getRoot(), "doc.html");
        String html = HtmlUtil.buildPageHtml(Jsoup.parse(source), file.getPath(), "Doc", styles, pages);
        assertEquals(html, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return html;
    }

    @Test
    public void pageWithNeitherTemplateFallsToTheDefaultOne() throws Exception {
        // With neither page template in the source, the gap spacer must appear. The test also
        // expects page "2" before page "10", so pages are ordered as numbers, not as text, and
        // renumbered 1 and 2 by position whatever their keys.
        String html = build("<div>no pages here</div>", map(), map("10", "<p>ten</p>", "2", "<p>two</p>"));
        assertTrue(html.contains("<div class=\"gap\">&nbsp;</div>"));
        int two = html.indexOf("data-page=\"1\" style=\"position: relative;\"><p>two</p>");
        int ten = html.indexOf("data-page=\"2\" style=\"position: relative;\"><p>ten</p>");
        assertTrue(html, two > 0 && two < ten);
    }

    @Test
    public void pageClassTemplateIsNumberedPerPage() throws Exception {
        // The template's page-1 class and data-page are rewritten for each page, and its old
        // children are replaced by that page's markup.
        String html = build("<div class=\"retype-page wk-container page-1\" data-page=\"1\"><span>old</span></div>",
                map(), map("1", "<p>a</p>", "2", "<p>b</p>"));
        assertTrue(html, html.contains("page-2\" data-page=\"2\"><p>b</p>"));
        assertFalse(html.contains("old"));
    }

    @Test
    public void repeatedStylesAreWrittenOnce() throws Exception {
        // Styles 1 and 2 are the same text, so .a{} is written once and still comes before .b{};
        // order of first appearance is kept.
        String html = build("<div></div>", map("1", ".a{}", "2", ".a{}", "3", ".b{}"), map("1", "<p>a</p>"));
        assertEquals(html.indexOf("<style>.a{}"), html.lastIndexOf("<style>.a{}"));
        assertTrue(html.indexOf("<style>.a{}") < html.indexOf("<style>.b{}"));
    }

    @Test
    public void percentSignsInThePageMarkupStayLiteral() throws Exception {
        // Each template carries a % in its style, and the test expects it copied unchanged into
        // every page, for both template kinds and for HtmlBuilder.
        String html = build("<div id=\"pageNo-1\" data-page-no=\"1\" style=\"width:100%\"></div>", map(), map("1", "<p>a</p>", "2", "<p>b</p>"));
        assertTrue(html, html.contains("<div id=\"pageNo-2\" data-page-no=\"2\" style=\"width:100%\"><p>b</p>"));
        html = build("<div class=\"retype-page wk-container page-1\" data-page=\"1\" style=\"width:50%\"></div>", map(), map("1", "<p>a</p>"));
        assertTrue(html, html.contains("data-page=\"1\" style=\"width:50%\"><p>a</p>"));
        html = HtmlBuilder.buildHtml(Jsoup.parse("<div id=\"pageNo-1\" data-page-no=\"1\" style=\"width:100%\"></div>"),
                new File(folder.getRoot(), "b.html").getPath(), "Doc", map(), map("1", "<p>a</p>"));
        assertTrue(html, html.contains("style=\"width:100%\"><p>a</p>"));
    }

    /**
     * Runs an injected script on a fake page whose elements are given as a JS object keyed by
     * '#id' or '.class', and returns what the script did to the page.
     */
    private static String run(String script, String elements) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initStandardObjects();
            // In the page setup, el gives each entry of els a click that records itself.
            // getElementById and getElementsByClassName look up '#id' and '.class' keys, and
            // scrollTo and sourceObj.scrollPosition record their arguments. The viewport is 800
            // high with scrollTop 0, and elements not given are null or an empty list.
            cx.evaluateString(scope, "var did=[];var els=" + elements + ";"
                    + "function el(k){var e=els[k];if(e){e.click=function(){did.push('click '+k);};}return e;}"
                    + "function alert(m){did.push('alert');}var console={log:function(){}};"
                    + "var window={innerHeight:800,scrollTo:function(x,y){did.push('scrollTo '+y);},"
                    + "sourceObj:{scrollPosition:function(f,p){did.push('scrollPosition '+f+' '+p);}}};"
                    + "var document={documentElement:{scrollTop:0},body:{},createElement:function(){return {};},"
                    + "getElementById:function(id){return el('#'+id)||null;},"
                    + "getElementsByClassName:function(c){var e=el('.'+c);return e?[e]:[];}};", "page", 1, null);
            cx.evaluateString(scope, script, "script", 1, null);
            // Context.exit in finally releases the Rhino context entered on this thread, even when
            // a script throws.
            return Context.toString(cx.evaluateString(scope, "did.join(', ')", "did", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void injectedScriptsRunWithOrWithoutTheOptionalElements() {
        // Each row holds the scroll-to-loading, more-button and scroll-to-page scripts of one
        // class, and both rows must behave alike.
        String[][] scripts = {
                {HtmlUtil.buildScrollToLoadingScript(), HtmlUtil.buildMoreButtonScript(51), HtmlUtil.buildScrollToPageScript("51")},
                {HtmlBuilder.buildScrollScript(), HtmlBuilder.buildPageScript(51), HtmlBuilder.buildScrollToCopyrightScript("51")}};
        for (String[] script : scripts) {
            // With the element at 1200 the script scrolls to 1300; without it, the script must do
            // nothing rather than throw.
            assertEquals("scrollTo 1300", run(script[0], "{'.foldpagewg-icon':{offsetTop:1200}}"));
            assertEquals("", run(script[0], "{}"));
            String more = "'.pagerwg-button':{offsetTop:500},'#pageNo-51':{offsetTop:0}";
            assertEquals("scrollTo 2100, click .pagerwg-button", run(script[1], "{" + more + ",'#copyright':{offsetTop:2000}}"));
            assertEquals("click .pagerwg-button", run(script[1], "{" + more + "}"));
            assertEquals("scrollTo 1500, scrollPosition -1 51", run(script[2], "{'#pageNo-51':{offsetTop:0},'.copyright':{offsetTop:2000}}"));
            assertEquals("scrollPosition 1 51", run(script[2], "{'#pageNo-51':{offsetTop:0}}"));
        }
    }

    @Test
    public void pageCountAndContentChecks() {
        // The count is read from totalPageNum even when it is quoted, and 0 comes back when there
        // is none. containsHtml is false for null and for tags holding only whitespace, but an
        // image counts as content.
        assertEquals(12, HtmlUtil.parseTotalPages("{\"totalPageNum\":\"12\",\"title\":\"x\"}"));
        assertEquals(0, HtmlUtil.parseTotalPages("<html>no count</html>"));
        assertFalse(HtmlUtil.containsHtml(null));
        assertFalse(HtmlUtil.containsHtml("<p> </p>"));
        assertTrue(HtmlUtil.containsHtml("<p><img src=\"a.png\"></p>"));
    }
}
