package model;

import java.text.Normalizer;

/**
 * A club of the "time" table.
 */
public class Team {

	private long id;
	private String name;
	private String code;
	private long fans;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFans(long fans) {
		this.fans = fans;
	}

	/**
	 * The name as the news feeds use it: lower case, no accents, spaces as hyphens. "São Paulo"
	 * gives "sao-paulo".
	 */
	public String getSlug() {
		String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase().replace(' ', '-');
	}
}
