/*
 * Converts raw text into player-specific output by decoding color codes first, then resolving
 * variables with the plugin and player.
 */
package net.garrevan.advancedsidebar.Formatter;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class prepareString {
    /**
     * class for accesibility to all de code classes
     *
     */
    public static String decodeString(String decodeString, Plugin plugin, ProxiedPlayer p) {
        String decodeColorString = decodeColors.decodeColor(decodeString);
        // The variable step receives the color-decoded text rather than the original input.
        return decodeVariables.decodeVariable(decodeColorString, plugin, p);
    }
}
