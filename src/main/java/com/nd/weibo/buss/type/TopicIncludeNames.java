/*
 * Bundles a topic with its replies and praisors, and derives display values from the replies.
 */
package com.nd.weibo.buss.type;

public class TopicIncludeNames implements BaseType
{

	public long id;
	
	public TopicInfo topic;
	
	public ReplyInfoList replys;
	
	public PraisorList praises;
	
	public int getReplyTotal()
	{
		// A null reply list counts as 0.
		return replys!=null?replys.mTotal : 0;
	}
	
	public String getReplyUserNames(int whenShowNumber, String gap)
	{
		if ( replys != null ) {
			// Joins up to whenShowNumber reply author nicknames in list order, with gap between
			// them; e.g. replies from A, B, C with whenShowNumber 2 and gap ", " give "A, B".
			// Null, empty or zero gives "", and a negative count still gives the first name.
			if ( ! replys.isEmpty() && whenShowNumber != 0 ) {
				StringBuilder sb = new StringBuilder();
				UserInfo user = replys.get(0).user;
				sb.append(user.nickname);
				int seled = 1;
				int len = replys.size();
				for (int i = 1; i < len && seled < whenShowNumber ; i ++) {
					sb.append(gap).append(replys.get(i).user.nickname);
					seled ++;
				}
				return sb.toString();
			}
		}
		
		return "";
	}
}
