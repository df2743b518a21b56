// Stand-in for the Minecraft server: a console host that loads a plugin jar through plugin.yml and turns typed lines into player actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Bed;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Console implements Server {
    private static final String USAGE = """
            Lines (coordinates in blocks):
              op NAME | NAME /ff ARGS... | NAME tab /ff ARGS... | NAME goto X Y Z [YAW PITCH] | NAME use SLOT
              NAME place X Y Z MATERIAL | NAME break X Y Z | NAME hurt AMOUNT [fall|fireball] | NAME die | NAME quit | NAME show
              set X Y Z MATERIAL [FACING] | block X Y Z | explode X Y Z RADIUS | wait SECONDS | stop""";

    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final Map<UUID, Player> online = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private JavaPlugin plugin;

    public Console(PrintStream out) { this.out = out; Bukkit.setServer(this); }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) { System.err.println("usage: java -jar stubs/target/server.jar PLUGIN.jar"); return; }
        Console console = new Console(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        console.load(new File(args[0]), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try { if (!console.line(line)) return; } catch (RuntimeException e) { e.printStackTrace(); }
        }
        console.line("stop");
    }

    /** Loads the plugin as a server does: plugin.yml from its jar or classes folder, its main class, its data folder under workDir, then enables it. */
    @SuppressWarnings("unchecked")
    public void load(File pluginFile, File workDir) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        String name = String.valueOf(description.get("name"));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, keys) ->
                commands.put(command, new PluginCommand(command, String.valueOf(keys == null ? "/" + command : keys.getOrDefault("usage", "/" + command)))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { out.println("[" + name + " " + r.getLevel() + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(workDir, "plugins/" + name), commands, logger);
        plugin.onEnable();
    }

    /** Runs one typed line; false once the server has stopped. */
    public boolean line(String line) {
        if (line.isBlank()) return true;
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "stop" -> { plugin.onDisable(); return false; }
                // Each second is 20 ticks, all run at once rather than in real time, so "wait 2"
                // runs 40 ticks immediately.
                case "wait" -> { for (int ticks = Integer.parseInt(w[1]) * 20; ticks > 0; ticks--) scheduler.tick(); }
                case "op" -> player(w[1]).setOp(true);
                case "set" -> set(block(w, 1), Material.valueOf(w[4]), w.length > 5 ? BlockFace.valueOf(w[5]) : BlockFace.NORTH);
                case "block" -> out.println(block(w, 1));
                case "explode" -> explode(block(w, 1).getLocation(), Integer.parseInt(w[4]));
                default -> { if (!act(w, line)) out.println(USAGE); }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) { out.println(USAGE); }
        return true;
    }

    private boolean act(String[] w, String line) {
        if (w.length < 2) return false;
        String name = w[0];
        if (w[1].startsWith("/")) {
            PluginCommand command = command(w[1]);
            command.execute(player(name), command.getName(), Arrays.copyOfRange(w, 2, w.length));
            return true;
        }
        switch (w[1]) {
            case "tab" -> {
                PluginCommand command = command(w[2]);
                List<String> args = new ArrayList<>(Arrays.asList(w).subList(3, w.length));
                if (line.endsWith(" ")) args.add("");
                out.println("tab: " + String.join(" ", command.tabComplete(player(name), command.getName(), args.toArray(String[]::new))));
            }
            case "goto" -> {
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 6 ? Float.parseFloat(w[5]) : 0, w.length > 6 ? Float.parseFloat(w[6]) : 0);
                Player p = player(name);
                // Cancelling the move event has no effect: the player is moved anyway, where a
                // real server keeps them in place.
                pluginManager.callEvent(new PlayerMoveEvent(p, to));
                p.teleport(to);
            }
            case "use" -> {
                int slot = Integer.parseInt(w[2]);
                Player p = player(name);
                pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(slot)));
                world.getEntities().forEach(out::println);
                world.getEntities().clear();
            }
            case "place" -> {
                Block b = block(w, 2);
                Material type = Material.valueOf(w[5]);
                // Listeners see the block still holding its old type, since it is set only after
                // an uncancelled event; on a real server the block is already placed when the
                // event fires.
                BlockPlaceEvent e = pluginManager.callEvent(new BlockPlaceEvent(b, player(name)));
                if (!e.isCancelled()) b.setType(type);
                out.println(e.isCancelled() ? "place cancelled" : "placed " + b);
            }
            case "break" -> {
                Block b = block(w, 2);
                BlockBreakEvent e = pluginManager.callEvent(new BlockBreakEvent(b, player(name)));
                if (e.isCancelled()) { out.println("break cancelled"); return true; }
                if (b.getBlockData() instanceof Bed bed) b.getRelative(bed.getPart() == Bed.Part.HEAD ? bed.getFacing().getOppositeFace() : bed.getFacing()).setType(Material.AIR);
                b.setType(Material.AIR);
                // Nothing is dropped; isDropItems is only printed.
                out.println("broken, drops " + e.isDropItems());
            }
            case "hurt" -> {
                double amount = Double.parseDouble(w[2]);
                String cause = w.length > 3 ? w[3] : "";
                if (!cause.matches("|fall|fireball")) return false;
                Player p = player(name);
                EntityDamageEvent e = pluginManager.callEvent(cause.equals("fireball")
                        ? new EntityDamageByEntityEvent(new Fireball(p.getLocation()), p, DamageCause.ENTITY_EXPLOSION, amount)
                        : new EntityDamageEvent(p, cause.equals("fall") ? DamageCause.FALL : DamageCause.CUSTOM, amount));
                double taken = e.isCancelled() ? 0 : e.getDamage();
                // Damage only lowers health; reaching 0 does not kill or fire a death event, which
                // takes a separate die line.
                p.damage(taken);
                out.println(name + " took " + taken + " damage");
            }
            case "die" -> {
                Player p = player(name);
                List<ItemStack> drops = new ArrayList<>(Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList());
                // Listener changes to drops go nowhere: nothing is dropped in the world, unlike a
                // real server, and the inventory is just cleared.
                PlayerDeathEvent e = pluginManager.callEvent(new PlayerDeathEvent(p, drops, name + " died"));
                p.setHealth(0);
                p.getInventory().clear();
                if (e.getDeathMessage() != null) out.println(e.getDeathMessage());
            }
            case "quit" -> {
                Player p = player(name);
                pluginManager.callEvent(new PlayerQuitEvent(p));
                // The player stays in players, so naming them again brings them back with the same
                // UUID and location, with no join event.
                online.remove(p.getUniqueId());
            }
            case "show" -> show(player(name));
            default -> { return false; }
        }
        return true;
    }

    /** Someone named on a line comes online, at 0 64 0 the first time. */
    private Player player(String name) {
        // Coming online fires no PlayerJoinEvent, unlike a real server.
        Player p = players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0), out));
        if (p.getScoreboard() == null) p.setScoreboard(scoreboards.getMainScoreboard());
        online.put(p.getUniqueId(), p);
        return p;
    }

    private PluginCommand command(String typed) {
        PluginCommand command = commands.get(typed.substring(1));
        if (command == null) throw new IllegalArgumentException("unknown command " + typed);
        return command;
    }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** A bed takes its foot here and its head one block toward facing. */
    private void set(Block b, Material type, BlockFace facing) {
        b.setType(type);
        if (!type.name().endsWith("_BED")) return;
        b.setBlockData(new Bed(Bed.Part.FOOT, facing));
        Block head = b.getRelative(facing);
        head.setType(type);
        head.setBlockData(new Bed(Bed.Part.HEAD, facing));
    }

    private void explode(Location center, int radius) {
        List<Block> blocks = new ArrayList<>();
        // Only non-air blocks within a sphere of the given radius are collected, e.g. radius 1
        // takes the centre and its six neighbours; no entity, damage or drops follow.
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
            Block b = world.getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
            if (b.getType() != Material.AIR && x * x + y * y + z * z <= radius * radius) blocks.add(b);
        }
        EntityExplodeEvent e = pluginManager.callEvent(new EntityExplodeEvent(blocks));
        if (!e.isCancelled()) e.blockList().forEach(b -> b.setType(Material.AIR));
        out.println("exploded " + (e.isCancelled() ? 0 : e.blockList().size()) + " blocks");
    }

    private void show(Player p) {
        out.println(p.getName() + " at " + p.getLocation() + ", " + p.getGameMode() + ", health " + p.getHealth() + ", velocity " + p.getVelocity());
        ItemStack[] items = p.getInventory().getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) out.println("  slot " + i + ": " + items[i]);
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) return;
        out.println("  sidebar " + sidebar.getDisplayName());
        sidebar.getScores().stream().sorted(Comparator.comparingInt(Score::getScore).reversed()).forEach(s -> out.println("    " + s.getEntry()));
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
}
