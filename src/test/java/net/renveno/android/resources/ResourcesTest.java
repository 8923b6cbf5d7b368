/*
 * Checks CResourceManager and its resource classes against files in private storage. It covers the
 * fallback colour for bad colour strings, an RSS feed answered from its cached file when loaded on
 * request, and keeping the loaded content when new text fails to parse. It also covers an XPath
 * node list over the feed's items. Each test gets a fresh manager from setUp, and addFeed writes
 * the cache file before it adds the feed, so the first read finds it.
 */
package net.renveno.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	static final String FEED_URL = "http://127.0.0.1:1/feed.php";
	/**
	 * The cache name is this URL's hashCode in decimal plus ".rss", so it stays in step with
	 * FEED_URL.
	 */
	static final String CACHE_FILE = Integer.toString(FEED_URL.hashCode()) + ".rss";

	Context m_context;
	CResourceManager m_rmResources;

	@Before
	public void setUp() {
		m_context = RuntimeEnvironment.getApplication();
		m_rmResources = new CResourceManager(m_context, "test");
	}

	/** Caches the feed's text, then adds the feed and a node list over its items, both loaded on request. */
	RRSSData addFeed(String strCachedText) throws Exception {
		try (FileOutputStream out = m_context.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE)) {
			out.write(strCachedText.getBytes("UTF-8"));
		}
		// "loadOnRequest" set to YES delays reading the feed until a value is first asked for.
		RRSSData rss = (RRSSData) m_rmResources.addRSSResource("IDRSS", element("RSSFeed", "path", FEED_URL, "loadOnRequest", "YES"));
		// The query names the feed as "[@IDRSS]", so the feed must be added first.
		m_rmResources.addXPathNodesResource("IDXPN", element("XPathNodes", "xpathQuerry", "[@IDRSS]//item", "loadOnRequest", "YES"));
		return rss;
	}

	static Element element(String strName, String... strAttributes) {
		Element node = DocumentHelper.createElement(strName);
		// Attributes come as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < strAttributes.length; i += 2)
			node.addAttribute(strAttributes[i], strAttributes[i + 1]);
		return node;
	}

	@Test
	public void colourWithoutAlphaOrHexFallsBackToBlackForBothColours() {
		// The first string has six hex digits and no alpha, and the second holds non-hex "gg";
		// both must give black.
		for (String strColor : new String[] { "0xff0000", "0xgg0000ff" }) {
			RColor color = new RColor(element("RColor", "color", strColor));
			assertEquals(Color.BLACK, color.getValue());
			assertEquals(Color.BLACK, color.getBlendColorValue());
		}
	}

	@Test
	public void feedLoadedOnRequestAnswersItsFirstValue() throws Exception {
		addFeed("<root><item name='a'>text</item></root>");
		assertEquals("text", m_rmResources.getStrAttributeValue("[@IDRSS]/root/item", "", 0));
	}

	@Test
	public void textThatDoesNotParseKeepsTheLoadedFeedAndItsCache() throws Exception {
		RRSSData rss = addFeed("<root/>");
		assertTrue(rss.loadContentFromString("<root><item>new</item></root>"));
		// Malformed text returns false and must leave both the loaded content and the cache file
		// as they were.
		assertFalse(rss.loadContentFromString("<root><item>"));
		assertEquals("new", rss.getValue("[@IDRSS]/root/item"));
		assertEquals("<root><item>new</item></root>", IOUtils.toString(m_context.openFileInput(CACHE_FILE), "UTF-8"));
	}

	@Test
	public void nodeListWithoutMatchesGivesNull() throws Exception {
		addFeed("<root/>");
		// "<root/>" has no item, so the node list is empty and the lookup gives null.
		assertNull(m_rmResources.getStrAttributeValue("[@IDXPN]./@name", "", 0));
	}

	@Test
	public void keyPathStartingWithTheAttributeMarkerDoesNotThrow() throws Exception {
		addFeed("<root><item name='a'/></root>");
		// Only has to return without throwing; its result is not checked, and the "./@name" form
		// must still give "a" afterwards.
		m_rmResources.getStrAttributeValue("[@IDXPN]@name", "", 0);
		assertEquals("a", m_rmResources.getStrAttributeValue("[@IDXPN]./@name", "", 0));
	}
}
