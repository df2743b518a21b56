/*
 * Enforces the arena rules through Bukkit events, looking up each player's arena through the game
 * manager. Before an arena starts, its players take no damage and cannot place blocks, and they
 * can leave by using a red bed item. Once it starts, fire charges throw fireballs, placed blocks
 * are tracked, and natural blocks broken by hand or by explosions are recorded with their former
 * state in the arena's broken-block map. Bed breaks add a team to the arena's broken-bed set,
 * which decides at death whether a player respawns after a countdown or is eliminated and a winner
 * check runs.
 */
package ru.caltanex.fireballfite;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class GameListener implements Listener {
    private final Main plugin;
    public GameListener(Main plugin) { this.plugin = plugin; }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        Arena a = plugin.getGameManager().getPlayerArena(p);

        // This applies only while the arena is waiting: any interaction while holding a red bed,
        // whatever the action type, leaves the game instead of using the item.
        if (a != null && !a.isStarted() && e.getItem() != null && e.getItem().getType() == Material.RED_BED) {
            e.setCancelled(true);
            plugin.getGameManager().leave(p);
            return;
        }

        // This branch applies to every player, in an arena or not; the vanilla use is cancelled
        // and one charge is consumed per throw.
        if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) &&
                e.getItem() != null && e.getItem().getType() == Material.FIRE_CHARGE) {
            e.setCancelled(true);
            e.getItem().setAmount(e.getItem().getAmount() - 1);
            Fireball fb = p.launchProjectile(Fireball.class);
            // A yield of 2 sets the explosion power, and non-incendiary keeps the fireball from
            // lighting fires.
            fb.setYield(2f);
            fb.setIsIncendiary(false);
            fb.setVelocity(p.getLocation().getDirection().multiply(1.5));
            p.playSound(p.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1f, 1f);
            // The boost applies only on the ground: the look direction is doubled, so looking
            // straight ahead gives a forward speed of 2, and the vertical part is forced to 1.6
            // whatever the pitch.
            if (p.isOnGround()) {
                p.setVelocity(p.getLocation().getDirection().multiply(2.0).setY(1.6));
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player p) {
            Arena a = plugin.getGameManager().getPlayerArena(p);
            if (a != null) {
                if (!a.isStarted()) { e.setCancelled(true); return; }
                // Fall damage is capped at 2.0, one heart, and other damage causes pass unchanged.
                if (e.getCause() == EntityDamageEvent.DamageCause.FALL && e.getDamage() > 2.0) {
                    e.setDamage(2.0);
                }
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        // This applies to any player hit by a fireball, in an arena or not.
        if (e.getDamager() instanceof Fireball && e.getEntity() instanceof Player) {
            e.setDamage(2.0);
        }
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent e) {
        // Each started arena runs the filter in turn, and blocks dropped by an earlier pass are
        // gone for later ones. No check ties the explosion's position to the arena.
        for (Arena a : plugin.getGameManager().getArenas().values()) {
            if (a.isStarted()) {
                // Block type names are compared with the config list as exact enum names, such as
                // "WHITE_WOOL".
                List<String> allowed = plugin.getConfig().getStringList("breakable-blocks");
                e.blockList().removeIf(b -> {
                    // Blocks placed by players in any started arena always stay in the explosion;
                    // allowed natural blocks are recorded before destruction so they can be restored.
                    if (plugin.getGameManager().getArenas().values().stream().anyMatch(o -> o.isStarted() && o.getPlacedBlocks().contains(b.getLocation()))) return false;
                    if (allowed.contains(b.getType().name())) {
                        // putIfAbsent keeps the earliest state recorded for a location, so later
                        // hits do not overwrite it.
                        a.getBrokenBlocks().putIfAbsent(b.getLocation(), b.getState());
                        return false;
                    }
                    // A block that is neither placed nor allowed is taken out of the list and
                    // survives the explosion.
                    return true;
                });
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        Arena a = plugin.getGameManager().getPlayerArena(p);
        if (a != null) {
            // Outside any arena, only ff.admin holders can place blocks, anywhere on the server.
            if (!a.isStarted()) e.setCancelled(true);
            else a.getPlacedBlocks().add(e.getBlock().getLocation());
        } else if (!p.hasPermission("ff.admin")) e.setCancelled(true);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        Arena a = plugin.getGameManager().getPlayerArena(p);
        // Breaking blocks outside an arena is not handled here.
        if (a == null) return;
        // Admins in a waiting arena fall through to the rules below.
        if (!a.isStarted() && !p.hasPermission("ff.admin")) { e.setCancelled(true); return; }
        Block b = e.getBlock();
        // Any block whose type name contains BED, such as RED_BED, counts as a team's bed if it
        // lies within distance 3 of that team's registered bed location; the first matching team
        // in iteration order is used.
        if (b.getType().name().contains("BED")) {
            for (String team : a.getTeamBeds().keySet()) {
                if (a.getTeamBeds().get(team).distance(b.getLocation()) < 3) {
                    if (team.equals(a.getPlayerTeams().get(p.getUniqueId()))) {
                        e.setCancelled(true);
                        p.sendMessage(plugin.getMsg().getWithPrefix("bed-break-self"));
                    } else {
                        if (b.getBlockData() instanceof Bed bd) {
                            // The other half lies along the bed's facing: from the HEAD it is the
                            // opposite face, and from the FOOT it is the facing face, so both
                            // halves are recorded.
                            Block otherHalf = b.getRelative(bd.getPart() == Bed.Part.HEAD ? bd.getFacing().getOppositeFace() : bd.getFacing());
                            a.getBrokenBlocks().putIfAbsent(b.getLocation(), b.getState());
                            a.getBrokenBlocks().putIfAbsent(otherHalf.getLocation(), otherHalf.getState());
                        }
                        a.getBrokenBeds().add(team);
                        String msg = plugin.getMsg().getWithPrefix("bed-break-broadcast").replace("%team%", team).replace("%player%", p.getName());
                        plugin.getGameManager().broadcast(a, msg);
                        plugin.getGameManager().playSound(a, Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
                        // The break itself goes ahead without drops, and the return below skips
                        // the placed-block check.
                        e.setDropItems(false);
                    }
                    return;
                }
            }
        }
        // Blocks placed during the game break freely and drop items. Any other block breaks only
        // if it is listed as breakable, and then it drops nothing and its state is kept.
        if (!a.getPlacedBlocks().contains(b.getLocation())) {
            if (!plugin.getConfig().getStringList("breakable-blocks").contains(b.getType().name())) e.setCancelled(true);
            else { a.getBrokenBlocks().putIfAbsent(b.getLocation(), b.getState()); e.setDropItems(false); }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        Arena a = plugin.getGameManager().getPlayerArena(p);
        if (a == null || !a.isStarted()) return;
        e.getDrops().clear(); e.setDeathMessage(null);
        final String team = a.getPlayerTeams().get(p.getUniqueId());
        // Bed state is captured at death, so a bed broken during the countdown does not stop this
        // respawn.
        final boolean hasBed = !a.getBrokenBeds().contains(team);

        // The delay of one tick lets the death event finish before the forced respawn.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            p.spigot().respawn();
            p.setGameMode(GameMode.SPECTATOR);
            if (a.getSpectator() != null) p.teleport(a.getSpectator());
            if (hasBed) {
                // This runs once per second, starting at once: titles show 5, 4, 3, 2 and 1. On
                // the sixth run, five seconds later, the player returns to survival at the team
                // spawn with fresh items.
                new BukkitRunnable() {
                    int time = 5;
                    public void run() {
                        if (time <= 0) {
                            p.setGameMode(GameMode.SURVIVAL);
                            p.teleport(a.getTeamSpawns().get(team));
                            plugin.getGameManager().giveItems(p);
                            cancel(); return;
                        }
                        p.sendTitle(plugin.getMsg().get("respawn-title"), plugin.getMsg().get("respawn-subtitle").replace("%time%", String.valueOf(time)), 0, 20, 0);
                        time--;
                    }
                }.runTaskTimer(plugin, 0, 20);
            } else {
                p.sendMessage(plugin.getMsg().getWithPrefix("eliminated"));
                p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);
                // An eliminated player stays in spectator mode, which onMove ignores.
                plugin.getGameManager().checkWinner(a);
            }
        }, 1L);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        Arena a = plugin.getGameManager().getPlayerArena(p);
        if (a == null || !a.isStarted() || p.getGameMode() != GameMode.SURVIVAL) return;
        // Every move event that ends outside the arena bounds costs 2.0 damage, so moving around
        // outside keeps hurting.
        if (!a.isInside(e.getTo())) {
            p.damage(2.0);
            p.sendMessage(plugin.getMsg().get("return-to-zone"));
        }
    }

    /**
     * Quitting the server counts as leaving the game.
     */
    @EventHandler public void onQuit(PlayerQuitEvent e) { plugin.getGameManager().leave(e.getPlayer()); }
}
