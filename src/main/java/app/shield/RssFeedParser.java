/*
 * Downloads an RSS document over HTTP, parses it into a DOM and turns each item under the first
 * channel into a FeedItem. parseItems drives the chain: fetchUrl gives the body or null, parseXml
 * gives a Document or null, and getChildText with getNodeText pulls each child's cleaned text. A
 * failure at any step ends with a partial or empty list, never an exception to the caller.
 */
package app.shield;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import model.FeedItem;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RssFeedParser {
	
	/**
	 * Tag names looked up in the feed: items are searched inside the first channel, and five item
	 * children fill a FeedItem in constructor order.
	 */
	private static String canal = "channel";
	private static String tTitulo = "title";
	private static String tLinkUrl = "link";
	private static String tDescricao = "description";
	private static String tLanguage = "language";
	private static String tItem = "item";
	private static String tPubDate = "pubDate";
	private static String tGuid = "guid";
	
	public RssFeedParser() {
	}
	
	/**
	 * Returns the first text or CDATA child after cleaning, or "" for a null node, which is what
	 * getChildText passes when the tag is absent. The cleaned text is written back into the DOM
	 * node itself.
	 */
	public final String getNodeText(final Node elem) {
		String result = "";
		
		if (elem != null) {
			// tratar HTMLs embutidos
			Spanned html = Html.fromHtml(elem.getTextContent());
			elem.setTextContent(html.toString());
			
			// remover caracteres estranhos
			String sGlitch = "\u00ef\u00bf\u00bc";
			
			String sGlitchConvert = sGlitch;
			try {
				// The fixed string's chars are taken as ISO-8859-1 bytes and decoded as UTF-8; if
				// that charset were unsupported, the raw string is removed instead.
				sGlitchConvert = new String(sGlitch.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Setting text content replaces all the node's children with one text node, so the
			// loop below finds it; if the trimmed text is empty there are no children and the
			// result stays "".
			elem.setTextContent(elem.getTextContent().replace(sGlitchConvert, "").trim());
			
			// pegar o texto do NODE
			if (elem.hasChildNodes()) {
				for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
					if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
						result = node.getNodeValue();
						break;
					}
			    }
			}
		}
		
		return result;
	}
	
	public String getChildText(final Element parent, String tagName) {
        // getElementsByTagName searches all descendants, so a nested element of the same name can
        // match; only the first in document order is used.
        final NodeList nodes = parent.getElementsByTagName(tagName);
        return getNodeText(nodes.item(0));
    }
	
	public List<FeedItem> parseItems(final String url) {
		List<FeedItem> feedItems = new ArrayList<FeedItem>();
		
		String xml = fetchUrl(url);
        if (xml!=null) {
        	// A null document or a feed with no channel throws inside this try, and the catch
        	// returns the items added so far; with several channels only the first is read.
        	try {
		        // Get Root DOM
		        Document doc = parseXml(xml);
		        
		        // Get Canal DOM
		        NodeList canalNodeList = doc.getElementsByTagName(canal);
		        Element canalNode = (Element) canalNodeList.item(0);
		        
		        // Get Items DOM
		        NodeList nodes = canalNode.getElementsByTagName(tItem);
		        
		        // Looping para extrair todos os items
		        for (int i = 0; i < nodes.getLength(); i++) {
		        	Element elem = (Element) nodes.item(i);
		        	
		        	// Extrair cada elemento
		        	String titulo = getChildText(elem, tTitulo);
		        	String link = getChildText(elem, tLinkUrl);
		        	String descricao = getChildText(elem, tDescricao);
		        	String dataPublicacao = getChildText(elem, tPubDate);
		        	String guid = getChildText(elem, tGuid);
		        	
		        	// FEED ITEM
		        	FeedItem item = new FeedItem(
		        			titulo,
		        			link,
		        			descricao,
		        			dataPublicacao,
		        			guid);
		        	feedItems.add(item);
		        }
        	} catch (Exception e){
        		e.printStackTrace();
        	}
        }
		
		return feedItems;
	}
	
	/**
	 * Returns the whole response body as a string whatever the HTTP status, or null on any
	 * protocol or IO error.
	 */
	public String fetchUrl(String url) {
		
		String doc=null;
	
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			doc = EntityUtils.toString(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; each call builds and then shuts down its own
			// client.
			httpClient.getConnectionManager().shutdown();
		}
		
		return doc;
	}
	
	public Document parseXml(String xml) {
		
		Document doc = null;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		
		// do not resolve external entities from the downloaded feed
		try {
			// If the first call throws, the second is skipped and parsing goes on with the factory
			// defaults.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		
		try {
			DocumentBuilder db = docFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
            return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}
		return doc;
	}
}
