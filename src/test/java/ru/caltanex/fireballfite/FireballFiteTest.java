/*
 * Each test drives the plugin through a Console that writes into one shared buffer, typing lines
 * as a player, the admin or the world would, and checks what gets printed and what lands in the
 * plugin's data folder. ARENA and GAME are scripts that most tests replay first: ARENA builds
 * arena A with two teams and sets a return point at 100 64 100, and GAME joins bob and eve and
 * then waits out the 30 second countdown. type resets the buffer before each batch, so each
 * assertion sees only the output of its own lines. Message texts are read back from the plugin's
 * messages.yml, so expectations follow whatever that file holds.
 */
package ru.caltanex.fireballfite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** One test a feature, driving the plugin as the stand-in server loads it, by typed lines. */
class FireballFiteTest {
    /** Arena A: corners -20 50 -20 and 20 80 20, team red (spawn 10 64 0, bed 12 64 0 facing east), team blue (spawn -10 64 0, bed -12 64 0 facing west). */
    static final String[] ARENA = {"op admin", "admin goto -20 50 -20", "admin /ff pos1", "admin goto 20 80 20", "admin /ff pos2", "admin /ff create A",
            "admin goto 10 64 0", "admin /ff A team add red", "set 12 64 0 RED_BED EAST", "admin goto 12 64 0", "admin /ff A team setbed red",
            "admin goto -10 64 0", "admin /ff A team add blue", "set -12 64 0 BLUE_BED WEST", "admin goto -12 64 0", "admin /ff A team setbed blue",
            "admin goto 0 70 0", "admin /ff A setspectator", "admin goto 100 64 100", "admin /ff setreturn"};
    /** Bob (red) and eve (blue) in a started game on arena A. */
    static final String[] GAME = {"bob /ff join A", "eve /ff join A", "wait 31"};

    /**
     * JUnit gives each test a new empty folder, so files written by one test never reach another.
     */
    @TempDir File dir;
    /**
     * Every Console this test creates writes here, including the one made by restart, so start and
     * type both read the same buffer.
     */
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    Console console;
    /**
     * Load output, captured before any type call resets the buffer.
     */
    String started;

    @BeforeEach
    void start() throws Exception {
        // Reset first, so started holds only what this load prints; the stream flushes on every
        // write, so the buffer is complete once load returns.
        buffer.reset();
        console = new Console(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        // dir is the server folder, and the plugin's files end up under dir/plugins/FireballFite,
        // which is where data() looks.
        console.load(new File("target/classes"), dir);
        started = buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * stop runs on the old console before a new one loads the same dir, so whatever the plugin
     * wrote on stop is what the next load reads.
     */
    void restart() throws Exception { console.line("stop"); start(); }

    /** Types the lines and returns what they printed. */
    String type(String... lines) {
        // An empty result means the lines printed nothing.
        buffer.reset();
        for (String line : lines) console.line(line);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    File data(String name) { return new File(dir, "plugins/FireballFite/" + name); }
    /**
     * The file is read again on each call, so a test that rewrites messages.yml sees its new
     * texts; a missing key gives null here, unlike MessageManager.get, which gives the key.
     */
    String msg(String key) { return YamlConfiguration.loadConfiguration(data("messages.yml")).getString(key, null); }
    String prefixed(String key) { return msg("prefix") + msg(key); }
    /**
     * %min% is fixed to 2, so players("player-join", "bob", 1) expects the join text with bob, 1
     * and 2 filled in.
     */
    String players(String key, String player, int current) { return prefixed(key).replace("%player%", player).replace("%current%", "" + current).replace("%min%", "2"); }

    @Test
    void startAndStopWriteDefaultsAndKeepArenas() throws Exception {
        assertTrue(started.contains("FireballFite успешно и запущен и готов к играм!"));
        // The first load alone must write both default files.
        assertTrue(data("config.yml").exists() && data("messages.yml").exists());
        type(ARENA);
        type("admin /ff create B");
        // B has no teams, yet the stop inside restart must still save it under arenas.
        restart();
        String saved = Files.readString(data("arenas.yml").toPath());
        assertTrue(saved.contains("  B:\n"));
        restart();
        // A second stop and load must write a byte-identical file, so loading and saving
        // round-trip without drift.
        assertEquals(saved, Files.readString(data("arenas.yml").toPath()));
        type("op admin", "admin /ff A team add green");
        restart();
        // A was extended after a reload and reloaded again, and it must still run a full game.
        type(GAME);
        // Expects exactly one line, a cancelled break, for a bed at 0 64 5 that no team owns.
        assertEquals("break cancelled\n", type("set 0 64 5 RED_BED EAST", "bob break 0 64 5"));
    }

    @Test
    void helpListsAdminCommandsOnlyForAdminsAndBareCommandShowsUsage() {
        String player = type("bob /ff help");
        assertTrue(player.contains("/ff join") && !player.contains("/ff reload"));
        assertTrue(type("op admin", "admin /ff help").contains("/ff reload"));
        // A bare /ff gives only this usage line and nothing else.
        assertEquals("bob: §cИспользование: /ff help\n", type("bob /ff"));
    }

    @Test
    void setupCommandsAreSavedToArenasYml() {
        String out = type(ARENA);
        assertTrue(out.contains("admin: §aArena created.") && out.contains("admin: §aSpectator set."));
        // Red's spawn moves from 10 64 0 to 9 64 1, which the x of 9 read below confirms.
        assertEquals("admin: §aSpawn set for team red\n", type("admin goto 9 64 1", "admin /ff setspawn A red"));
        YamlConfiguration arenas = YamlConfiguration.loadConfiguration(data("arenas.yml"));
        // Each value comes from its own setup step: pos1 at -20 50 -20, pos2 at 20 80 20,
        // spectator at 0 70 0 and blue's bed at -12 64 0.
        assertEquals(-20, arenas.getLocation("arenas.A.pos1").getX());
        assertEquals(80, arenas.getLocation("arenas.A.pos2").getY());
        assertEquals(70, arenas.getLocation("arenas.A.spectator").getY());
        assertEquals(9, arenas.getLocation("arenas.A.teams.red.spawn").getX());
        assertEquals(-12, arenas.getLocation("arenas.A.teams.blue.bed").getX());
        // Teams and beds are listed in the order they were added.
        assertTrue(type("admin /ff A list").contains("admin: §eArena info: Teams=[red, blue], Beds=[red, blue]"));
    }

    @Test
    void deleteRemovesOnlyThatArena() {
        type(ARENA);
        type("admin /ff create B", "admin /ff B team add green");
        assertEquals("admin: §aArena A deleted.\n", type("admin /ff delete A"));
        YamlConfiguration arenas = YamlConfiguration.loadConfiguration(data("arenas.yml"));
        assertFalse(arenas.contains("arenas.A"));
        // B's green team must keep its spawn entry after A is removed.
        assertTrue(arenas.contains("arenas.B.teams.green.spawn"));
        // A second delete of the same name finds nothing.
        assertEquals("admin: §cArena not found.\n", type("admin /ff delete A"));
    }

    @Test
    void lobbyAndReturnPointsAreKeptInConfig() {
        // Both replies must come in order, with no other output.
        assertEquals("admin: §aGlobal lobby set.\nadmin: §aGlobal return set.\n",
                type("op admin", "admin goto 5 64 5", "admin /ff setlobby", "admin goto 7 65 7", "admin /ff setreturn"));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        assertEquals(5, config.getLocation("locations.lobby").getX());
        assertEquals(65, config.getLocation("locations.return").getY());
        // The default countdown is 30 seconds, which is why GAME waits 31.
        assertEquals(30, config.getInt("countdown-seconds", 0));
    }

    @Test
    void reloadReadsConfigMessagesAndArenas() throws IOException {
        type(ARENA);
        // A 2 second countdown lets the game start inside the wait 3 below.
        Files.writeString(data("config.yml").toPath(), "countdown-seconds: 2\n");
        // Only two keys remain, so the refusal below prints '>' followed by the new text.
        Files.writeString(data("messages.yml").toPath(), "prefix: '>'\nno-permission: 'нельзя'\n");
        // B is appended at the two-space indent used under arenas:, so after reload the completion
        // lists A then B.
        Files.writeString(data("arenas.yml").toPath(), Files.readString(data("arenas.yml").toPath()) + "  B:\n    teams: {}\n");
        assertTrue(type("admin /ff reload").contains("admin: §aReloaded."));
        assertEquals("bob: >нельзя\n", type("bob /ff pos1"));
        assertTrue(type("admin tab /ff ").endsWith(" A B\n"));
        type(GAME[0], GAME[1], "wait 3");
        // Bob standing at red's spawn, x 10 and y 64, shows that the game started within three
        // seconds.
        assertTrue(type("bob show").contains("at world 10.00 64.00"));
    }

    @Test
    void adminCommandsAreRefusedWithoutPermission() {
        assertEquals("bob: " + prefixed("no-permission") + "\n", type("bob /ff setlobby"));
        // A refused command must not create the locations section.
        assertFalse(YamlConfiguration.loadConfiguration(data("config.yml")).contains("locations"));
    }

    @Test
    void tabCompletesSubcommandsArenasTeamWordsAndTeams() {
        type(ARENA);
        // Arena names come after the subcommands; after ARENA only A exists.
        assertEquals("tab: help join leave pos1 pos2 create delete setlobby setreturn reload setspawn A\n", type("bob tab /ff "));
        // Matching ignores case: SE gives the three subcommands that start with se.
        assertEquals("tab: setlobby setreturn setspawn\n", type("bob tab /ff SE"));
        assertEquals("tab: team setspectator list\n", type("bob tab /ff A "));
        assertEquals("tab: add setbed\n", type("bob tab /ff A team "));
        assertEquals("tab: red blue\n", type("bob tab /ff A team setbed "));
        // The typed b narrows the teams down to blue.
        assertEquals("tab: blue\n", type("bob tab /ff setspawn A b"));
    }

    @Test
    void joinTeleportsToLobbyGivesLeaveBedAndSidebarAndIsRefusedOnceStarted() {
        type(ARENA);
        type("admin goto 5 64 5", "admin /ff setlobby");
        // The count is 1 because bob is the first to join.
        assertEquals("bob: " + players("player-join", "bob", 1) + "\n", type("bob /ff join A"));
        String bob = type("bob show");
        // Join sends bob to the lobby at 5 64 5 set above, and slot 8 holds the leave bed.
        assertTrue(bob.contains("at world 5.00 64.00 5.00") && bob.contains("slot 8: RED_BED x1 §c§lПокинуть игру §7(ПКМ)"));
        assertTrue(bob.contains("sidebar §6§lFireballFite\n    §7----------------\n    §fАрена: §eA\n    §fКоманда: §7Ожидание..."));
        type(GAME);
        // max is refused because GAME has already started the game.
        assertEquals("max: " + prefixed("game-already-started") + "\n", type("max /ff join A"));
    }

    @Test
    void leaveByCommandBedOrQuitReturnsPlayersAndCancelsCountdown() {
        type(ARENA);
        // Only one second passes, so the countdown is still running when eve leaves.
        type(GAME[0], GAME[1], "wait 1");
        String out = type("eve /ff leave", "wait 1");
        assertTrue(out.contains("bob: " + players("player-leave", "eve", 1)));
        // With one player left, the countdown must be cancelled.
        assertTrue(out.contains("bob: " + prefixed("countdown-cancelled")));
        assertTrue(type("eve show").startsWith("eve at world 100.00 64.00 100.00"));
        type("bob use 8");
        // Using the leave bed in slot 8 sends bob to the return point with full health and no
        // velocity.
        assertEquals("bob at world 100.00 64.00 100.00 0.0 0.0, SURVIVAL, health 20.0, velocity 0.00 0.00 0.00\n", type("bob show"));
        type(GAME[0], GAME[1]);
        // Quitting the server is announced as a leave, just like the command.
        assertTrue(type("eve quit").contains("bob: " + players("player-leave", "eve", 1)));
        // Join order bob, eve, max makes eve blue, so eve breaks red's bed head at 13 64 0 and bob
        // then dies with no bed.
        type("eve /ff join A", "max /ff join A", "wait 31", "eve break 13 64 0", "bob die", "wait 1", "bob /ff leave");
        // Even after dying without a bed, bob must come back in SURVIVAL, not as a spectator.
        assertTrue(type("bob show").contains(", SURVIVAL"));
    }

    @Test
    void countdownStartsTheGameAndDealsTeamsRoundRobin() {
        type(ARENA);
        String out = type("bob /ff join A", "eve /ff join A", "max /ff join A", "wait 31");
        // The announced seconds are 30, 20 and 10, then every second from 5 down to 1.
        for (String time : new String[] {"30", "20", "10", "5", "4", "3", "2", "1"})
            assertTrue(out.contains("bob: " + prefixed("countdown-msg").replace("%time%", time) + "\n"), time);
        // Seconds in between, such as 29, must not be announced.
        assertFalse(out.contains(prefixed("countdown-msg").replace("%time%", "29")));
        assertTrue(out.contains("bob: sound BLOCK_NOTE_BLOCK_PLING 1.0 2.0") && out.contains("eve: sound ENTITY_PLAYER_LEVELUP"));
        String bob = type("bob show"), eve = type("eve show"), max = type("max show");
        // Teams are dealt round-robin in join order: bob red, eve blue, max red again; red spawns
        // at x 10, blue at x -10.
        assertTrue(bob.contains("at world 10.00 64.00") && bob.contains("Команда: red") && bob.contains("slot 3: FIRE_CHARGE x32"));
        // At start the leave bed is taken away, so slot 8 is empty.
        assertTrue(eve.contains("at world -10.00 64.00") && eve.contains("Команда: blue") && !eve.contains("slot 8"));
        assertTrue(max.contains("Команда: red"));
    }

    @Test
    void fireChargeLaunchesFireballAndPushesGroundedPlayer() {
        type(ARENA);
        type(GAME);
        // Six blocks above red's spawn with nothing below, so bob is in the air.
        type("bob goto 10 70 0");
        // Yaw 0 looks toward +z, so the fireball flies at 0 0 1.5.
        assertEquals("bob: sound ENTITY_GHAST_SHOOT 1.0 1.0\nfireball yield 2.0, incendiary false, velocity 0.00 0.00 1.50\n", type("bob use 3"));
        String bob = type("bob show");
        // In the air bob gets no push, and one charge is used up, 32 to 31.
        assertTrue(bob.contains("velocity 0.00 0.00 0.00") && bob.contains("slot 3: FIRE_CHARGE x31"));
        type("set 10 63 0 STONE", "bob goto 10 64 0", "bob use 3");
        // Standing on the stone at 10 63 0 he is on the ground, so the same use pushes him 1.6 up
        // and 2.0 along z.
        assertTrue(type("bob show").contains("velocity 0.00 1.60 2.00\n"));
    }

    @Test
    void damageIsOffBeforeStartFallIsCappedAndFireballsDealTwo() {
        type(ARENA);
        type(GAME[0], GAME[1]);
        // Before the game starts, 5 damage becomes 0.
        assertEquals("bob took 0.0 damage\n", type("bob hurt 5"));
        type("wait 31");
        // After the start: a fall of 5 is capped to 2, a fall of 1.5 stays as it is, a fireball's
        // 7 becomes 2, and a plain 3 is unchanged.
        assertEquals("bob took 2.0 damage\nbob took 1.5 damage\nbob took 2.0 damage\nbob took 3.0 damage\n",
                type("bob hurt 5 fall", "bob hurt 1.5 fall", "bob hurt 7 fireball", "bob hurt 3"));
    }

    @Test
    void explosionsBreakOnlyPlacedAndBreakableBlocksAndTheseAreReset() {
        type(ARENA);
        type("admin /ff create B", "admin /ff B team add x", "max /ff join B", "joe /ff join B");
        type(GAME);
        // The stone and wool come from the world, while the TNT at 2 64 3 is placed by bob.
        type("set 3 63 3 STONE", "set 4 64 3 WHITE_WOOL", "bob place 2 64 3 TNT");
        // Exactly two blocks break, the placed TNT and the wool, and the stone stays.
        assertEquals("exploded 2 blocks\n", type("explode 3 64 3 2"));
        assertEquals("3 63 3 STONE\n4 64 3 AIR\n2 64 3 AIR\n", type("block 3 63 3", "block 4 64 3", "block 2 64 3"));
        type("bob /ff leave");
        // Bob leaving ends the game, and the reset puts the wool back.
        assertEquals("4 64 3 WHITE_WOOL\n", type("block 4 64 3"));
    }

    @Test
    void buildingFollowsTheGameRules() {
        type(ARENA);
        type("set 3 63 3 STONE", "set 4 64 3 OAK_PLANKS", "bob place 1 64 1 STONE");
        // Outside a game a player may not place blocks, but the admin may.
        assertEquals("place cancelled\n", type("max place 1 64 1 STONE"));
        assertEquals("placed 1 64 1 STONE\n", type("admin place 1 64 1 STONE"));
        type(GAME[0], GAME[1]);
        // While waiting for the countdown, players can neither place nor break.
        assertEquals("place cancelled\nbreak cancelled\n", type("bob place 2 64 2 WHITE_WOOL", "bob break 3 63 3"));
        type("wait 31");
        // In the game: wool can be placed, a block a player placed breaks with drops, world stone
        // stays, and planks break without drops.
        assertEquals("placed 2 64 2 WHITE_WOOL\nbroken, drops true\nbreak cancelled\nbroken, drops false\n",
                type("bob place 2 64 2 WHITE_WOOL", "bob break 2 64 2", "bob break 3 63 3", "bob break 4 64 3"));
    }

    @Test
    void ownBedIsProtectedAndEnemyBedBreakIsAnnounced() {
        type(ARENA);
        type(GAME);
        // A bed facing east has its head one block east of the foot, so 13 64 0 is red's own bed
        // and breaking it is refused with a message.
        assertEquals("bob: " + prefixed("bed-break-self") + "\nbreak cancelled\n", type("bob break 13 64 0"));
        String out = type("bob break -13 64 0");
        String broadcast = prefixed("bed-break-broadcast").replace("%team%", "blue").replace("%player%", "bob");
        assertTrue(out.contains("eve: " + broadcast) && out.contains("bob: sound ENTITY_ENDER_DRAGON_GROWL") && out.endsWith("broken, drops false\n"));
        // Breaking the head also clears the foot at -12 64 0.
        assertEquals("-12 64 0 AIR\n", type("block -12 64 0"));
    }

    @Test
    void deathRespawnsWithBedEliminatesWithoutAndLastTeamWinsAndArenaResets() {
        type(ARENA);
        type(GAME);
        // Death prints nothing right away; the title only appears after the next wait.
        assertEquals("", type("bob die"));
        assertTrue(type("wait 1").contains("bob: title " + msg("respawn-title") + " / " + msg("respawn-subtitle").replace("%time%", "5")));
        // While waiting to respawn, bob watches from the spectator point at 0 70 0.
        assertTrue(type("bob show").contains("at world 0.00 70.00 0.00 0.0 0.0, SPECTATOR"));
        type("wait 5");
        String bob = type("bob show");
        // After 5 seconds he is back at red's spawn in SURVIVAL with his kit.
        assertTrue(bob.contains("at world 10.00 64.00 0.00 0.0 0.0, SURVIVAL") && bob.contains("slot 0: IRON_SWORD"));
        // Blue loses its bed, then eve dies, which leaves red as the last team.
        type("bob place 1 64 1 WHITE_WOOL", "bob break -12 64 0", "eve die");
        String out = type("wait 1");
        assertTrue(out.contains("eve: " + prefixed("eliminated")) && out.contains("bob: " + prefixed("victory-msg").replace("%winner%", "red")));
        assertEquals("bob at world 100.00 64.00 100.00 0.0 0.0, SURVIVAL, health 20.0, velocity 0.00 0.00 0.00\n", type("bob show"));
        // The reset removes the placed wool and rebuilds blue's bed, both halves facing west.
        assertEquals("1 64 1 AIR\n-12 64 0 BLUE_BED FOOT WEST\n-13 64 0 BLUE_BED HEAD WEST\n", type("block 1 64 1", "block -12 64 0", "block -13 64 0"));
        // After the reset the count starts again from 1.
        assertTrue(type("eve /ff join A").contains("(1/2)"));
    }

    @Test
    void leavingTheArenaBoxHurtsAndWarns() {
        type(ARENA);
        type(GAME);
        // 20.9 80.9 20.9 floors to block 20 80 20, the upper corner, and -20 50 -20 is the lower;
        // both are inside, so nothing is printed.
        assertEquals("", type("bob goto 20.9 80.9 20.9", "bob goto -20 50 -20"));
        // z -21 is one block past the lower corner.
        assertEquals("bob: " + msg("return-to-zone") + "\n", type("bob goto -20 50 -21"));
        // Leaving the box cost 2 health, 20 down to 18.
        assertTrue(type("bob show").contains("health 18.0"));
    }

    @Test
    void everyTextComesFromMessagesYml() throws Exception {
        // Written before restart, so the plugin loads these two keys at startup.
        Files.writeString(data("messages.yml").toPath(), "prefix: 'P>'\nplayer-join: 'вошёл %player% %current%/%min%'\n");
        restart();
        type(ARENA);
        assertEquals("bob: P>вошёл bob 1/2\n", type("bob /ff join A"));
    }
}
