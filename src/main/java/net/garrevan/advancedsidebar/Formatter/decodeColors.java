/*
 * Turns question-mark colour and format codes into Minecraft section-sign codes, using plain
 * string replacement one code at a time.
 */
package net.garrevan.advancedsidebar.Formatter;

import net.md_5.bungee.api.ChatColor;

public class decodeColors 
{
	/**
	 * Each replace works on the result of the one before it, so "?cHi" becomes "§cHi"; text with
	 * no question-mark codes comes back unchanged.
	 */
	public static String decodeColor(String decodeColorString)	
	{		
		// Only ?0 takes its code from ChatColor.BLACK; the others are written out as literal
		// section-sign codes.
		decodeColorString = decodeColorString.replace("?0", ChatColor.BLACK.toString());
		decodeColorString = decodeColorString.replace("?1", "§1");
		decodeColorString = decodeColorString.replace("?2", "§2");
		decodeColorString = decodeColorString.replace("?3", "§3");
		decodeColorString = decodeColorString.replace("?4", "§4");
		decodeColorString = decodeColorString.replace("?5", "§5");
		decodeColorString = decodeColorString.replace("?6", "§6");
		decodeColorString = decodeColorString.replace("?7", "§7");
		decodeColorString = decodeColorString.replace("?8", "§8");
		decodeColorString = decodeColorString.replace("?9", "§9");
		decodeColorString = decodeColorString.replace("?a", "§a");
		decodeColorString = decodeColorString.replace("?b", "§b");
		decodeColorString = decodeColorString.replace("?c", "§c");
		decodeColorString = decodeColorString.replace("?d", "§d");
		decodeColorString = decodeColorString.replace("?e", "§e");
		decodeColorString = decodeColorString.replace("?f", "§f");
		
		// Format codes follow: k, l, m, n and o, plus r for reset.
		decodeColorString = decodeColorString.replace("?k", "§k");
		decodeColorString = decodeColorString.replace("?l", "§l");
		decodeColorString = decodeColorString.replace("?m", "§m");
		decodeColorString = decodeColorString.replace("?n", "§n");
		decodeColorString = decodeColorString.replace("?o", "§o");
		decodeColorString = decodeColorString.replace("?r", "§r");
		
		return decodeColorString;
	}
}
