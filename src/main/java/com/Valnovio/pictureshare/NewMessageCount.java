package com.Valnovio.pictureshare;

/**
 * 最新的消息数量
 */
public class NewMessageCount
{
	/**	最新的点赞条数	*/
	public int newPriseCount;
	
	/**	最新的评论条数	*/
	public int newCommentCount;
	
	/**	最新的资讯数	*/
	public int newAssitentCount;
}
