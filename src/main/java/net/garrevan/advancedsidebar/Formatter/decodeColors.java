package net.garrevan.advancedsidebar.Formatter;

import net.md_5.bungee.api.ChatColor;

public class decodeColors 
{
	public static String decodeColor(String decodeColorString)	
	{		
		String decodeColorString0 = decodeColorString.replace("?0", ChatColor.BLACK.toString());
		String decodeColorString1 = decodeColorString0.replace("?1", "§1");
		String decodeColorString2 = decodeColorString1.replace("?2", "§2");
		String decodeColorString3 = decodeColorString2.replace("?3", "§3");
		String decodeColorString4 = decodeColorString3.replace("?4", "§4");
		String decodeColorString5 = decodeColorString4.replace("?5", "§5");
		String decodeColorString6 = decodeColorString5.replace("?6", "§6");
		String decodeColorString7 = decodeColorString6.replace("?7", "§7");
		String decodeColorString8 = decodeColorString7.replace("?8", "§8");
		String decodeColorString9 = decodeColorString8.replace("?9", "§9");
		String decodeColorStringa = decodeColorString9.replace("?a", "§a");
		String decodeColorStringb = decodeColorStringa.replace("?b", "§b");
		String decodeColorStringc = decodeColorStringb.replace("?c", "§c");
		String decodeColorStringd = decodeColorStringc.replace("?d", "§d");
		String decodeColorStringe = decodeColorStringd.replace("?e", "§e");
		String decodeColorStringf = decodeColorStringe.replace("?f", "§f");
		
		String decodeColorStringk = decodeColorStringf.replace("?k", "§k");
		String decodeColorStringl = decodeColorStringk.replace("?l", "§l");
		String decodeColorStringm = decodeColorStringl.replace("?m", "§m");
		String decodeColorStringn = decodeColorStringm.replace("?n", "§n");
		String decodeColorStringo = decodeColorStringn.replace("?o", "§o");
		String decodeColorStringr = decodeColorStringo.replace("?r", "§r");
		
		return decodeColorStringr;
	}
}
