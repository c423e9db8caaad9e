/*
 * Holds the five text fields of one feed entry, set once by the constructor and stored as given;
 * title, link, description and pubDate are read back through getters, and the date stays unparsed
 * text.
 */
package model;

/**
 * One item of an RSS feed.
 */
public class FeedItem {

	private String title;
	private String link;
	private String description;
	private String pubDate;
	private String guid;

	public FeedItem(String title, String link, String description, String pubDate, String guid) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.pubDate = pubDate;
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}
}
