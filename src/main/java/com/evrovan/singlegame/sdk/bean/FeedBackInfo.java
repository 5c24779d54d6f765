/*
 * Holds a user's feedback text together with the text of a reported issue.
 */
package com.evrovan.singlegame.sdk.bean;

public class FeedBackInfo {
	public String feedBackContent;
	public String issuesContent;
}
