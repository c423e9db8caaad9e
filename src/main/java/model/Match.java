/*
 * Mutable bean for one game, filled through setters and read through getters; no value is checked
 * or derived. Teams are kept as ids rather than objects, the kick-off as a Date, and round and
 * both scores as plain ints that default to 0 until set.
 */
package model;

import java.util.Date;

/**
 * A game of the "jogo" table. Teams are held by id.
 */
public class Match {

	private long id;
	private Date date;
	private int updatedAuto;
	/**
	 * homeId and awayId are _id values of the time table, which onCreate seeds with 1 to 20.
	 */
	private long homeId;
	private long awayId;
	private int round;
	private String location;
	private int homeScore;
	private int awayScore;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setUpdatedAuto(int updatedAuto) {
		this.updatedAuto = updatedAuto;
	}

	public long getHomeId() {
		return homeId;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public long getAwayId() {
		return awayId;
	}

	public void setAwayId(long awayId) {
		this.awayId = awayId;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public void setHomeScore(int homeScore) {
		this.homeScore = homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public void setAwayScore(int awayScore) {
		this.awayScore = awayScore;
	}
}
