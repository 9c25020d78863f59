// Stand-in for the signed-in Play Games player: name and icon url come from the system properties
// gms.player.name and gms.player.icon (defaults "Player" and "http://localhost/player.png").
package com.google.android.gms.games;

public class Player
{
	public String getDisplayName()
	{
		return System.getProperty("gms.player.name", "Player");
	}

	public String getIconImageUrl()
	{
		return System.getProperty("gms.player.icon", "http://localhost/player.png");
	}
}
