/*
 * Mutable row, section and type triple with a readable toString.
 */
package app.rtm;

public final class RtmIndexPath
{
	public int row;
	public int section;
	public int type;
	/**
	 * Starts at Integer.MIN_VALUE; the constructor does not set it, and toString leaves it out.
	 */
	public int sortKey = Integer.MIN_VALUE;
	
	public final String toString()
	{	
		String type;
		// Codes 1 to 10 map to names, and anything else, 0 included, prints "null". For example,
		// new RtmIndexPath(3, 0, 6) prints "<RTMIndexPath row: 3 section: 0 type: TASK>".
		switch (this.type)
		{
			case 1:
				type = "NONE";
				break;
			case 2:
				type = "LIST";
				break;
			case 3:
				type = "TAG";
				break;
			case 4:
				type = "LOCATION";
				break;
			case 5:
				type = "SMART_LIST";
				break;
			case 6:
				type = "TASK";
				break;
			case 7:
				type = "WEEK";
				break;
			case 8:
				type = "NOTE";
				break;
			case 9:
				type = "CONTACT";
				break;
			case 10:
				type = "FAVORITE";
				break;
			default:
				type = "null";
				break;
		}
		
		return new StringBuilder("<RTMIndexPath row: ").append(row).append(" section: ").append(section).append(" type: ").append(type).append(">").toString();
	}
	
	public RtmIndexPath(int row, int section, int type)
	{
		this.row = row;
		this.section = section;
		this.type = type;
	}
}
