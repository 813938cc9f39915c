package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** The rules the parser screens rest on when they build the saved file. */
public class HtmlUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        String html = build("<div>no pages here</div>", map(), map("10", "<p>ten</p>", "2", "<p>two</p>"));
        assertTrue(html.contains("<div class=\"gap\">&nbsp;</div>"));
        int two = html.indexOf("data-page=\"1\" style=\"position: relative;\"><p>two</p>");
        int ten = html.indexOf("data-page=\"2\" style=\"position: relative;\"><p>ten</p>");
        assertTrue(html, two > 0 && two < ten);
    }

    @Test
    public void pageClassTemplateIsNumberedPerPage() throws Exception {
        String html = build("<div class=\"retype-page wk-container page-1\" data-page=\"1\"><span>old</span></div>",
                map(), map("1", "<p>a</p>", "2", "<p>b</p>"));
        assertTrue(html, html.contains("page-2\" data-page=\"2\"><p>b</p>"));
        assertFalse(html.contains("old"));
    }

    @Test
    public void repeatedStylesAreWrittenOnce() throws Exception {
        String html = build("<div></div>", map("1", ".a{}", "2", ".a{}", "3", ".b{}"), map("1", "<p>a</p>"));
        assertEquals(html.indexOf("<style>.a{}"), html.lastIndexOf("<style>.a{}"));
        assertTrue(html.indexOf("<style>.a{}") < html.indexOf("<style>.b{}"));
    }

    @Test
    public void pageCountAndContentChecks() {
        assertEquals(12, HtmlUtil.parseTotalPages("{\"totalPageNum\":\"12\",\"title\":\"x\"}"));
        assertEquals(0, HtmlUtil.parseTotalPages("<html>no count</html>"));
        assertFalse(HtmlUtil.containsHtml(null));
        assertFalse(HtmlUtil.containsHtml("<p> </p>"));
        assertTrue(HtmlUtil.containsHtml("<p><img src=\"a.png\"></p>"));
    }
}
