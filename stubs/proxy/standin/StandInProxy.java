/*
 * Stands in for the BungeeCord proxy, its backend servers and the players' clients (none is served):
 * reads host events from standard input, one a line (see ../shared/JOBS.md), loads the plugin jars
 * with the API's own PluginManager, and prints what the players are sent.
 */
package standin;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("StandInProxy");
	private final File pluginsFolder;
	private final PluginManager pluginManager;
	private final StandInScheduler scheduler = new StandInScheduler();
	private final Map<String, ServerInfo> servers = new LinkedHashMap<String, ServerInfo>();
	private final Map<String, Server> connections = new LinkedHashMap<String, Server>();
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<String, ProxiedPlayer>();
	private final Map<ProxiedPlayer, String> playerServer = new LinkedHashMap<ProxiedPlayer, String>();
	private final Map<ProxiedPlayer, Integer> protocols = new LinkedHashMap<ProxiedPlayer, Integer>();
	private final Map<ProxiedPlayer, Set<String>> permissions = new LinkedHashMap<ProxiedPlayer, Set<String>>();
	private final CommandSender console = stub(CommandSender.class, "console", senderAnswer("console", null));

	interface Answer {
		Object answer(String method, Object[] args) throws Exception;
	}

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				// Prints [LEVEL] and the message with its parameters filled in and no timestamp,
				// unlike BungeeCord's console, which puts the time first.
				System.out.println("[" + r.getLevel() + "] " + MessageFormat.format(r.getMessage(), r.getParameters() == null ? new Object[0] : r.getParameters()));
				if (r.getThrown() != null) {
					r.getThrown().printStackTrace(System.out);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		pluginManager = new PluginManager(this);
	}

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		System.setErr(System.out);
		StandInProxy proxy = new StandInProxy(new File(args[0]));
		ProxyServer.setInstance(proxy);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				proxy.handle(line.trim().split(" ", 5), line.trim());
			}
		}
	}

	private void handle(String[] w, String line) throws IOException {
		switch (w[0]) {
		case "server":
			int colon = w[2].lastIndexOf(':');
			InetSocketAddress address = new InetSocketAddress(w[2].substring(0, colon), Integer.parseInt(w[2].substring(colon + 1)));
			servers.put(w[1], stub(ServerInfo.class, w[1], (m, a) -> server(m, w[1], address)));
			connections.put(w[1], stub(Server.class, w[1], (m, a) -> server(m, w[1], address)));
			break;
		case "start":
			pluginManager.detectPlugins(pluginsFolder);
			pluginManager.loadPlugins();
			pluginManager.enablePlugins();
			break;
		case "join":
			ProxiedPlayer p = players.get(w[1]);
			if (p == null) {
				players.put(w[1], p = player(w[1]));
				permissions.put(p, new HashSet<String>());
			}
			playerServer.put(p, w[2]);
			protocols.put(p, w.length > 3 ? Integer.parseInt(w[3]) : 47);
			break;
		case "perm":
			permissions.get(players.get(w[1])).add(w[2]);
			break;
		case "message":
			ProxiedPlayer receiver = playersOn(w[1]).iterator().next();
			pluginManager.callEvent(new PluginMessageEvent(connections.get(w[1]), receiver, w[2], forward(w[3], w.length > 4 ? w[4] : "")));
			break;
		case "tick":
			// Scheduled tasks run only here, synchronously on the thread reading input, one pass
			// per second of scheduler time, whereas BungeeCord runs them on its own threads by the
			// clock.
			scheduler.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
			break;
		case "command":
			String command = line.split(" ", 3)[2];
			pluginManager.dispatchCommand(w[1].equals("console") ? console : players.get(w[1]), command);
			break;
		default:
			logger.warning("Unknown line: " + line);
		}
	}

	// A backend's Forward call: UTF "Forward", UTF "ALL", UTF subchannel, a short length, the payload.
	private static byte[] forward(String subchannel, String text) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		new DataOutputStream(payload).writeUTF(text);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("Forward");
		out.writeUTF("ALL");
		out.writeUTF(subchannel);
		out.writeShort(payload.size());
		out.write(payload.toByteArray());
		return bytes.toByteArray();
	}

	private Object server(String method, String name, InetSocketAddress address) {
		switch (method) {
		case "getName":
			return name;
		case "getAddress":
		case "getSocketAddress":
			return address;
		case "getInfo":
			return servers.get(name);
		case "getPlayers":
			return playersOn(name);
		default:
			throw new UnsupportedOperationException(method);
		}
	}

	private Collection<ProxiedPlayer> playersOn(String server) {
		Collection<ProxiedPlayer> on = new ArrayList<ProxiedPlayer>();
		for (Map.Entry<ProxiedPlayer, String> e : playerServer.entrySet()) {
			if (e.getValue().equals(server)) {
				on.add(e.getKey());
			}
		}
		return on;
	}

	private ProxiedPlayer player(String name) {
		ProxiedPlayer[] self = new ProxiedPlayer[1];
		Answer sender = senderAnswer(name, self);
		PendingConnection pending = stub(PendingConnection.class, name, (m, a) -> {
			if (m.equals("getVersion")) {
				return protocols.get(self[0]);
			}
			throw new UnsupportedOperationException(m);
		});
		// Encodes each packet for the client's protocol, as the proxy does before sending it.
		Connection.Unsafe unsafe = stub(Connection.Unsafe.class, name, (m, a) -> {
			try {
				((DefinedPacket) a[0]).write(Unpooled.buffer(), ProtocolConstants.Direction.TO_CLIENT, protocols.get(self[0]));
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, name + ": cannot encode " + a[0], e);
				return null;
			}
			System.out.println(name + " <- " + a[0]);
			return null;
		});
		self[0] = stub(ProxiedPlayer.class, name, (m, a) -> {
			switch (m) {
			case "getDisplayName":
				return name;
			case "getServer":
				return connections.get(playerServer.get(self[0]));
			case "getPendingConnection":
				return pending;
			case "unsafe":
				return unsafe;
			default:
				return sender.answer(m, a);
			}
		});
		return self[0];
	}

	// The console (player == null, every permission) or a player's CommandSender side.
	private Answer senderAnswer(String name, ProxiedPlayer[] player) {
		return (m, a) -> {
			switch (m) {
			case "getName":
				return name;
			case "hasPermission":
				return player == null || permissions.get(player[0]).contains(a[0]);
			case "sendMessage":
				System.out.println(name + ": " + a[0]);
				return null;
			default:
				throw new UnsupportedOperationException(m);
			}
		};
	}

	// An object of the given interface that answers through the Answer; equal only to itself.
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, String name, Answer answer) {
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return name;
			default:
				return answer.answer(method.getName(), args);
			}
		};
		return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public String getName() {
		return "StandInProxy";
	}

	public String getVersion() {
		return "stand-in";
	}

	public String getTranslation(String name, Object... args) {
		// Only no_permission has text here, and the arguments are ignored. Any other key comes
		// back as itself, whereas BungeeCord looks the key up in its message bundle and formats
		// it.
		return name.equals("no_permission") ? "You do not have permission to execute this command!" : name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<ProxiedPlayer> getPlayers() {
		// Holds every player who ever joined, since no line disconnects anyone, whereas BungeeCord
		// lists only connected players.
		return Collections.unmodifiableCollection(players.values());
	}

	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsole() {
		return console;
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public StandInScheduler getScheduler() {
		return scheduler;
	}

	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	public ProxyConfig getConfig() {
		// Command logging is always on, which makes PluginManager print the executed-command lines
		// the tests look for. Any other boolean setting answers false.
		return stub(ProxyConfig.class, "config", (m, a) -> m.equals("isLogCommands"));
	}

	public ProxiedPlayer getPlayer(String name) {
		// Throws, whereas BungeeCord returns the online player of that name or null.
		throw new UnsupportedOperationException("getPlayer");
	}

	public ProxiedPlayer getPlayer(UUID uuid) {
		throw new UnsupportedOperationException("getPlayer");
	}

	public ServerInfo getServerInfo(String name) {
		throw new UnsupportedOperationException("getServerInfo");
	}

	public ConfigurationAdapter getConfigurationAdapter() {
		throw new UnsupportedOperationException("getConfigurationAdapter");
	}

	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		throw new UnsupportedOperationException("setConfigurationAdapter");
	}

	public ReconnectHandler getReconnectHandler() {
		throw new UnsupportedOperationException("getReconnectHandler");
	}

	public void setReconnectHandler(ReconnectHandler handler) {
		throw new UnsupportedOperationException("setReconnectHandler");
	}

	public void stop() {
		throw new UnsupportedOperationException("stop");
	}

	public void stop(String reason) {
		throw new UnsupportedOperationException("stop");
	}

	public void registerChannel(String channel) {
		throw new UnsupportedOperationException("registerChannel");
	}

	public void unregisterChannel(String channel) {
		throw new UnsupportedOperationException("unregisterChannel");
	}

	public Collection<String> getChannels() {
		throw new UnsupportedOperationException("getChannels");
	}

	public String getGameVersion() {
		throw new UnsupportedOperationException("getGameVersion");
	}

	public int getProtocolVersion() {
		throw new UnsupportedOperationException("getProtocolVersion");
	}

	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException("constructServerInfo");
	}

	public ServerInfo constructServerInfo(String name, java.net.SocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException("constructServerInfo");
	}

	public int getOnlineCount() {
		throw new UnsupportedOperationException("getOnlineCount");
	}

	public void broadcast(String message) {
		throw new UnsupportedOperationException("broadcast");
	}

	public void broadcast(BaseComponent... message) {
		throw new UnsupportedOperationException("broadcast");
	}

	public void broadcast(BaseComponent message) {
		throw new UnsupportedOperationException("broadcast");
	}

	public Collection<ProxiedPlayer> matchPlayer(String match) {
		throw new UnsupportedOperationException("matchPlayer");
	}

	public Title createTitle() {
		throw new UnsupportedOperationException("createTitle");
	}
}
