/*
 * Holds the title, message and optional url of a dialog; the two-argument constructor leaves url
 * null.
 */
package com.engine;

public class DialogMessage
{
	public String	title;
	public String	message;
	public String	url;

	public DialogMessage(String title, String message)
	{
		this.title = title;
		this.message = message;
	}

	public DialogMessage(String title, String message, String url)
	{
		this(title, message);
		this.url = url;
	}
}
