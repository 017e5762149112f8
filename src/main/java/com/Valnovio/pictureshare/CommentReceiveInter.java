/*
 * Reports a clicked list position through one method per kind of click.
 */
package com.Valnovio.pictureshare;

public interface CommentReceiveInter {
	void onCommentClicked(int position);
	void onReceivedClicked(int position);
}
