/*
 * Fills sidebar placeholders for one player from the stored player and server records. It finds
 * the player's entry in the list kept under their current server's host and port, then replaces
 * the basic placeholders. The rank, money and faction placeholders are replaced only when that
 * server's reported plugin list names the matching plugin. It returns null when there is no list
 * for that server or no entry for the player.
 */
package net.garrevan.advancedsidebar.Formatter;

import net.garrevan.advancedsidebar.ViewModel.PlayerType;
import net.garrevan.advancedsidebar.datas.PlayersPluginConfig;
import net.garrevan.advancedsidebar.datas.ServersPluginConfig;
import net.garrevan.advancedsidebar.datas.SidebarPluginConfig;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class decodeVariables
{

    public static String decodeVariable(String decodeVariableString, Plugin plugin, ProxiedPlayer p)
    {
        ServersPluginConfig spc = new ServersPluginConfig(plugin);
        PlayersPluginConfig ppc = new PlayersPluginConfig(plugin);
        SidebarPluginConfig pc = new SidebarPluginConfig(plugin);

        // Built in the same host/port form that EventListener uses as its key.
        String ServerString = p.getServer().getAddress().getHostString() + "/" + p.getServer().getAddress().getPort();

        try
        {
            pc.init();
            spc.init();
            ppc.init();
        }
        catch (InvalidConfigurationException e)
        {
            e.printStackTrace();
        }

        PlayerType play = null;

        if(ppc.ServerPlayerInformation.get(ServerString) == null)
        {
            return null;
        }

        // If several entries share the name, the last one wins.
        for(PlayerType py : ppc.ServerPlayerInformation.get(ServerString))
        {
            if(py.getName().equals(p.getName()))
            {
                play = py;
            }
        }

        if(play == null)
        {
            return null;
        }

        String GlobalCountPlayers = "" + plugin.getProxy().getPlayers().size();
        String LocalCountPlayers =  "" + p.getServer().getInfo().getPlayers().size();
    

        decodeVariableString = decodeVariableString.replace("<PLAYER>", p.getDisplayName());
        decodeVariableString = decodeVariableString.replace("<GLOBAL>", GlobalCountPlayers);
        decodeVariableString = decodeVariableString.replace("<CURRENTSERVER>", p.getServer().getInfo().getName());
        // For example, "<ONLINE>/<GLOBAL>" with 5 players on this server and 20 on the proxy
        // becomes "5/20".
        decodeVariableString = decodeVariableString.replace("<ONLINE>", LocalCountPlayers);
        decodeVariableString = decodeVariableString.replace("<WORLD>", play.getWorld());
        
        // With no plugin list stored for the server, the plugin-dependent placeholders stay in the
        // text.
        if (spc.installedPlugins.get(ServerString) == null) return decodeVariableString;

        if(spc.installedPlugins.get(ServerString).contains("PermissionsEx"))
        {
            decodeVariableString = decodeVariableString.replace("<RANK>", play.getRang());
        }

        if(spc.installedPlugins.get(ServerString).contains("Vault"))
        {
            String PlayerMoney = "" + play.getMoney();
            decodeVariableString = decodeVariableString.replace("<MONEY>", PlayerMoney);
        }

        if(spc.installedPlugins.get(ServerString).contains("Factions"))
        {
            // "<FACTION>" cannot match inside "<FACTIONLEADER>" because its closing bracket
            // differs, so the order of these two lines does not matter.
            decodeVariableString = decodeVariableString.replace("<FACTION>", play.getFactionName());
            decodeVariableString = decodeVariableString.replace("<FACTIONLEADER>", play.getFactionLeader());
        }
        return decodeVariableString;
    }
}
