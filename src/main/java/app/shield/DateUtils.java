package app.shield;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the "jogo" table, stored as "yyyy-MM-dd HH:mm:ss" (server) or "yyyy-MM-dd HH:mm"
 * (updateGame).
 */
public class DateUtils {

	private static final Locale BRASIL = new Locale("pt", "BR");

	/**
	 * Reads the stored form up to the minutes; seconds, when present, are ignored. Returns null
	 * when the text does not start with a date.
	 */
	public static Date parse(String text) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", BRASIL).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * ICU's formatter, as the patterns use "cccc" (the stand-alone weekday).
	 */
	public static String format(Date date, String pattern) {
		return new android.icu.text.SimpleDateFormat(pattern, BRASIL).format(date);
	}
}
