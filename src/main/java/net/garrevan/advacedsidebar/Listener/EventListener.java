/*
 * Receives plugin messages from backend servers on the BungeeCord channel and writes what they
 * report into the players and servers configs. Messages on the information subchannel carry a
 * percent-separated string whose first field picks the record type: PlayerInformation replaces one
 * player's entry in the list kept for the sending server, and ServerInformation replaces that
 * server's list of installed plugins. Both maps are keyed by the sender's host and port, and each
 * message builds, initialises and saves fresh config objects, so the listener itself keeps no
 * player data.
 */
package net.garrevan.advacedsidebar.Listener;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;

import net.garrevan.advancedsidebar.ViewModel.PlayerType;
import net.garrevan.advancedsidebar.datas.PlayersPluginConfig;
import net.garrevan.advancedsidebar.datas.ServersPluginConfig;
import net.garrevan.advancedsidebar.main.Main;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class EventListener implements Listener
{
    
    private Main plugin;

    public EventListener(Main plugin)
    {
        // Registration happens in the constructor, so creating the object is enough to start
        // receiving events.
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, this);
        this.plugin = plugin;
    }

    @EventHandler    
    public void onRecivePluginMessage(PluginMessageEvent e)
    {
        // Messages on any other channel are ignored.
        if(!e.getTag().equals("BungeeCord"))
        {
            return;
        }

        ByteArrayDataInput in = null;
        String subchannel = null;

        try
        {
            in = ByteStreams.newDataInput(e.getData());
            // The first two strings are read only to reach the subchannel; their values are
            // discarded.
            in.readUTF();
            in.readUTF();
            subchannel = in.readUTF();
        }  
        catch (IllegalStateException ie)
        {
            // Guava's ByteArrayDataInput throws IllegalStateException when the data runs out, so
            // short messages are dropped here.
            return;
        }

        if(subchannel.equalsIgnoreCase("advancedsidbarinformationchannel"))
        {

        // Skip the message length prefix
        in.readShort();

        // The key has the form host/port and must match the key decodeVariables builds from a
        // player's server address.
        String SenderString = e.getSender().getAddress().getHostString() + "/" + e.getSender().getAddress().getPort();

        // For example, "PlayerInformation%Steve%150%&aAdmin%Red%Bob%world" splits into 7 fields:
        // money 150, rank "§aAdmin", world "world".
        String[] Info = in.readUTF().split("%");

        // split always returns at least one element, so reading Info[0] before checking the length
        // is fine.
        if(Info[0].equals("PlayerInformation") && Info.length >= 7)
        {
            PlayersPluginConfig ppc = new PlayersPluginConfig(plugin);
            ServersPluginConfig spc = new ServersPluginConfig(plugin);

            try
            {
                ppc.init();
                spc.init();

                PlayerType player = new PlayerType();

                player.setName(Info[1]);
                  
                // The literal text "null" marks a missing value and is replaced by a default.
                if(!Info[2].equals("null"))
                {
                    player.setMoney(Integer.parseInt(Info[2]));
                }
                else
                {
                    player.setMoney(0);
                }
                if(!Info[3].equals("null"))
                {
                    player.setRang(Info[3].replace("&", "§"));
                }
                else
                {
                    player.setRang("?");
                }
                if(!Info[4].equals("null"))
                {
                    player.setFactionName(Info[4]);
                }
                else
                {
                    player.setFactionName("No Faction");
                }
                if(!Info[5].equals("null"))
                {
                    player.setFactionLeader(Info[5]);
                }
                else
                {
                    player.setFactionLeader("No Faction");
                }
                player.setWorld(Info[6]);

                // checkConfig removes any older entry with the same name first, so each server
                // list holds at most one entry per player name.
                if(ppc.ServerPlayerInformation.get(SenderString) != null)
                {
                    checkConfig(ppc, SenderString, player);
                    ppc.ServerPlayerInformation.get(SenderString).add(player);
                }
                else
                {
                    ppc.ServerPlayerInformation.put(SenderString, new ArrayList<PlayerType>());
                    ppc.ServerPlayerInformation.get(SenderString).add(player);
                }
                ppc.save();
            }
            catch(InvalidConfigurationException e1)
            {
                e1.printStackTrace();
            }
            catch(NumberFormatException e3)
            {
                // A money field that is not an integer drops the whole message before anything is
                // saved.
                return;
            }
        }
        // Every field after the first is taken as a plugin name, and the list replaces whatever
        // was stored for this server.
        if(Info[0].equals("ServerInformation"))
        {
            ServersPluginConfig spc = new ServersPluginConfig(plugin);
            try
            {
                spc.init();
                ArrayList<String> plugins = new ArrayList<String>();
                for(int i = 1; i < Info.length; i++)
                {
                    plugins.add(Info[i]);
                }
                spc.installedPlugins.put(SenderString, plugins);
                spc.save();
            }
            catch(InvalidConfigurationException e2)
            {
                e2.printStackTrace();
            }
        }
        }
    }
    /**
     * Removes the first entry with the player's name from the sender's list, saves, and returns
     * true; returns false when no name matches.
     */
    public boolean checkConfig(PlayersPluginConfig ppc, String SenderString, PlayerType player)
    {
        ArrayList<PlayerType> specificServerPlayers = ppc.ServerPlayerInformation.get(SenderString);
        int i = 0;
        for(PlayerType py : specificServerPlayers)
        {
            if(py.getName().equals(player.getName()))
            {
                ppc.ServerPlayerInformation.get(SenderString).remove(i);
                try
                {
                    ppc.save();
                } catch (InvalidConfigurationException e)
                {
                    e.printStackTrace();
                }
                // Returning straight after remove stops the for-each loop from going on over the
                // changed list.
                return true;
            }
            i++;
        }
        return false;
    }
}
