/*
 * Plain mutable record for one call row, filled by the database readers.
 */
package com.calrenor.social.calllog;

public final class CallLogEntry {
	long id;
	public String name;
	public long date;
	public String number;
	public int type;
	public long duration;
	public long extra1;
	public long extra2;
}
