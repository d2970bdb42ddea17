/*
 * Drives the plug-in end to end by feeding scripted console lines to ConsoleServer.run and
 * checking the text the server prints and the files it leaves under plugins/TeleportStructure. The
 * scripted lines cover players joining, blocks being set, clicks, moves, commands, chunk loads,
 * inventory clicks and tab completion. home and structure build the shared portal fixture, after
 * cuts the printed output down to the reply to one typed line, and config rewrites config.yml
 * before a run. Every run in a test uses the same temporary folder, so the portals.yml and
 * config.yml saved by one run are read by the next. Several tests rely on that to check start-up,
 * break handling and migration.
 */
package brireria.teleportStructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleServer;

/** Types lines into the stand-in server, which loads the plug-in as a server does. */
class TeleportStructureTest {

    /**
     * Expected listing of the stand above each structure centre: half a block into the beacon's
     * block on x and z, one block above y 64, labelled 'Portal:home'.
     */
    private static final String STAND_A = "ARMOR_STAND 'Portal:home' at world 10.5 65.0 10.5";
    private static final String STAND_B = "ARMOR_STAND 'Portal:home' at world 40.5 65.0 40.5";

    /**
     * JUnit gives each test method a fresh empty directory, so portals saved in one test never
     * reach another; within one test it is the server folder for every run.
     */
    @TempDir
    File folder;

    /** alice links the structures centred on 10,10 and 40,40 into "home"; bob and admin (an op) are online. */
    private static List<String> home(String... more) {
        // The word 'op' after the name makes admin an operator, which the admin-only commands in
        // later tests need.
        List<String> lines = new ArrayList<>(List.of("join alice", "join bob", "join admin op"));
        lines.addAll(structure("world", 10, 10));
        lines.addAll(structure("world", 40, 40));
        // After the create command, the left click picks the first beacon and the right click
        // picks the second; the reply to the right click is the one that reports the portal as
        // created.
        lines.addAll(List.of("alice /portal create home", "left alice 10 64 10", "right alice 40 64 40"));
        // Extra lines go last so that they act on the finished portal.
        lines.addAll(Arrays.asList(more));
        return lines;
    }

    /**
     * Builds a 3x3 layer at y 64 centred on x,z, with a BEACON in the middle and GOLD_BLOCK on the
     * eight cells around it; for example, centre 10,10 fills x and z from 9 to 11.
     */
    private static List<String> structure(String world, int x, int z) {
        List<String> lines = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                lines.add("set " + world + " " + (x + dx) + " 64 " + (z + dz) + (dx == 0 && dz == 0 ? " BEACON" : " GOLD_BLOCK"));
            }
        }
        return lines;
    }

    private String run(List<String> lines) throws Exception {
        return run(lines.iterator());
    }

    /**
     * Takes an iterator so that lines can be produced while the server runs;
     * creationRefusesBadStructuresNamesPointsWorldsAndPairs uses this to rewrite config.yml
     * mid-session.
     */
    private String run(Iterator<String> lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ConsoleServer.run(folder, lines, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** What the server printed for the last line typed so. */
    private static String after(String output, String line) {
        // Finds the last echo '\n> line\n' and starts just past the line: the +3 covers the
        // newline, '>' and the space, so rest begins with the echo's trailing newline. For
        // example, in "\n> a\nX\n> b\n" typed line a gives "\nX".
        String rest = output.substring(output.lastIndexOf("\n> " + line + "\n") + line.length() + 3);
        // Stops at the next echo, or keeps the rest when this was the last line typed.
        return rest.indexOf("\n> ") >= 0 ? rest.substring(0, rest.indexOf("\n> ")) : rest;
    }

    private File data(String name) {
        // Paths are resolved inside the plug-in's data folder under the server folder; data("") is
        // that folder itself.
        return new File(folder, "plugins/TeleportStructure/" + name);
    }

    /** Writes the jar's config.yml with the given pairs of settings replaced. */
    private void config(String... fromTo) {
        // Starts from the bundled config.yml so that untouched settings keep their shipped values;
        // each replace swaps literal text, so a pair whose first text is absent changes nothing.
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The arguments are read in pairs, fromTo[i] becoming fromTo[i + 1], so the count must
            // be even.
            for (int i = 0; i < fromTo.length; i += 2) {
                text = text.replace(fromTo[i], fromTo[i + 1]);
            }
            // The data folder may not exist yet when config runs before the first server run, so
            // it is created before the file is written.
            data("").mkdirs();
            Files.writeString(data("config.yml").toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void startSpawnsStandsForSavedPortalsAndStopRemovesThem() throws Exception {
        // The first run only creates and saves the portal; the second run starts from the saved
        // files alone.
        run(home());
        assertTrue(data("config.yml").exists());
        String output = run(List.of("entities"));
        assertTrue(after(output, "entities").contains(STAND_A + " no-gravity invulnerable invisible marker"));
        assertTrue(after(output, "entities").contains(STAND_B));
        // Bukkit still holds the server of the last run, whose world has no armor stands left once
        // that run has stopped.
        assertTrue(Bukkit.getServer().getWorlds().get(0).getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    @Test
    void helpUnknownSubcommandAndPlayerOnlySubcommands() throws Exception {
        // A bare '/portal' and '/portal help' both print usage, and 'console' sends its command as
        // the server console rather than as a player.
        String output = run(List.of("join alice", "alice /portal", "alice /portal help", "alice /portal fly", "console /portal create x"));
        assertTrue(after(output, "alice /portal").contains("[alice] /portal create <name>"));
        assertTrue(after(output, "alice /portal help").contains("[alice] /portal reload"));
        assertTrue(after(output, "alice /portal fly").contains("Unknown subcommand"));
        assertTrue(after(output, "console /portal create x").contains("Only players can use this command."));
    }

    @Test
    void createLinksTwoStructures() throws Exception {
        // The left click at 5,5 comes after the creation has finished; a blank reply shows it is
        // no longer taken as a portal point, unlike the same click during a creation.
        String output = run(home("left alice 5 64 5", "entities"));
        assertTrue(after(output, "alice /portal create home").contains("You got a BLAZE_ROD."));
        assertTrue(after(output, "right alice 40 64 40").contains("Portal 'home' created."));
        assertTrue(after(output, "left alice 5 64 5").isBlank(), "creation ended");
        assertTrue(after(output, "entities").contains(STAND_A));
        // The saved file holds serialised Bukkit Locations, marked by the '==' type key.
        assertTrue(Files.readString(data("portals.yml").toPath()).contains("==: org.bukkit.Location"));
    }

    @Test
    void creationRefusesBadStructuresNamesPointsWorldsAndPairs() throws Exception {
        List<String> lines = home();
        // A third structure, in world_nether, lets a right click there test the same-world check.
        lines.addAll(structure("world_nether", 10, 10));
        // 'Home' differs from 'home' only in case yet is refused. The 'two' creation stays open
        // through every refused click, so the first 'create three' is refused as a second
        // creation, and after 'quit alice' the limit message appears instead.
        lines.addAll(List.of("alice /portal create Home", "alice /portal create two", "left alice 5 64 5",
                "left alice 10 64 10", "right alice 10 64 10", "right alice 40 64 40", "move alice 0 64 0 world_nether",
                "right alice 10 64 10", "alice /portal create three", "quit alice", "join alice",
                "admin /portal reload", "alice /portal create three"));
        // peek runs as the server pulls each line, so config.yml is rewritten after the earlier
        // lines have run and just before the reload line is read.
        String output = run(lines.stream().peek(line -> {
            if (line.equals("admin /portal reload")) config("max-per-player: 5", "max-per-player: 1");
        }).iterator());
        assertTrue(after(output, "alice /portal create Home").contains("A portal named 'Home' already exists."));
        assertTrue(after(output, "left alice 5 64 5").contains("That is not a portal structure."));
        // This is searched in the whole output because 'right alice 10 64 10' is typed twice and
        // after sees only the reply to the second one.
        assertTrue(output.contains("The two points cannot be the same."));
        assertTrue(after(output, "right alice 40 64 40").contains("These two structures are already linked."));
        assertTrue(after(output, "right alice 10 64 10").contains("Both points must be in the same world."));
        // The same holds here: 'alice /portal create three' is typed twice.
        assertTrue(output.contains("You are already creating a portal."));
        assertTrue(after(output, "admin /portal reload").contains("Configuration reloaded."));
        // quit ended the creation, and the reload read the new maximum
        assertTrue(after(output, "alice /portal create three").contains("You have 1 of 1 portals and cannot create more."));
    }

    @Test
    void walkingIntoAStandTakesTheOwnerToTheOtherPoint() throws Exception {
        // bob steps onto the private stand and stays put; alice is sent to 40.5 65 40.5, and her
        // next step near the stand there hits the wait before another teleport.
        String output = run(home("move bob 10 65 10", "move alice 10 65 10", "move alice 40 65 41"));
        assertFalse(after(output, "move bob 10 65 10").contains("teleported"), "private portal");
        assertTrue(after(output, "move alice 10 65 10").contains("alice teleported to world 40.5 65.0 40.5"));
        assertTrue(after(output, "move alice 40 65 41").contains("seconds before the next teleport."));
    }

    @Test
    void onlyTheOwnerMakesAPortalPublic() throws Exception {
        // bob's own attempt is refused, so only alice's change lets bob through afterwards.
        String output = run(home("bob /portal public home", "alice /portal public home", "move bob 10 65 10"));
        assertTrue(after(output, "bob /portal public home").contains("Only the owner can change this portal."));
        assertTrue(after(output, "alice /portal public home").contains("Portal 'home' is now public."));
        assertTrue(after(output, "move bob 10 65 10").contains("bob teleported to world 40.5 65.0 40.5"));
    }

    @Test
    void removeIsForTheOwnerAndAdmins() throws Exception {
        // After admin removes the portal, 'entities' prints nothing, showing its stands went with
        // it; alice then rebuilds 'home' and removes it herself.
        String output = run(home("bob /portal remove home", "admin /portal remove home", "entities",
                "alice /portal create home", "left alice 10 64 10", "right alice 40 64 40", "alice /portal remove home"));
        assertTrue(after(output, "bob /portal remove home").contains("You can only remove your own portals."));
        assertTrue(after(output, "admin /portal remove home").contains("Portal 'home' removed."));
        assertTrue(after(output, "entities").isBlank());
        assertTrue(after(output, "alice /portal remove home").contains("Portal 'home' removed."));
        assertFalse(Files.readString(data("portals.yml").toPath()).contains("home"));
    }

    @Test
    void adminListsAPlayersPortals() throws Exception {
        String output = run(home("admin /portal list alice", "admin /portal list nobody", "bob /portal list alice"));
        assertTrue(after(output, "admin /portal list alice").contains("Portals of alice (1):\n[admin] [TeleportStructure] - home"));
        assertTrue(after(output, "admin /portal list nobody").contains("Player 'nobody' not found."));
        assertTrue(after(output, "bob /portal list alice").contains("You do not have permission"));
    }

    @Test
    void breakingAStructureBlockRemovesThePortalUnlessTurnedOff() throws Exception {
        // The setting is turned off before the first run, so breaking a structure block keeps the
        // portal.
        config("delete-on-break: true", "delete-on-break: false");
        assertFalse(run(home("break bob 9 64 9")).contains("destroyed"));
        // Calling config() with no pairs restores the shipped file, where delete-on-break is true,
        // for the remaining runs.
        config();
        // This break happens while bob stands in world_nether, and it reports no destruction.
        assertFalse(run(List.of("join alice", "join bob", "move bob 1 64 1 world_nether", "break bob 41 64 40")).contains("destroyed"));
        // In world, block 41,64,40 is a gold block of the second structure, so the portal goes and
        // its owner alice is told.
        String output = run(List.of("join alice", "join bob", "break bob 41 64 40", "entities"));
        assertTrue(after(output, "break bob 41 64 40").contains("[alice] [TeleportStructure] Portal 'home' was destroyed."));
        assertFalse(after(output, "entities").contains("ARMOR_STAND"));
    }

    @Test
    void chunksRemoveStandsOnUnloadAndRespawnThemOnLoad() throws Exception {
        // Chunk 0,0 covers x and z from 0 to 15, so unloading it removes only the stand at 10.5;
        // the stand at 40.5 lies in chunk 2,2.
        String output = run(home("unload world 0 0", "entities", "load world 0 0", "entities"));
        // The text passed to after includes the next echo, so it picks the 'entities' reply that
        // follows the unload rather than the later one.
        assertEquals(STAND_B + " no-gravity invulnerable invisible marker", after(output, "unload world 0 0\n> entities").strip());
        assertTrue(after(output, "entities").contains(STAND_A));
    }

    @Test
    void oldPortalsFileIsMigratedWithABackup() throws Exception {
        run(home());
        String saved = Files.readString(data("portals.yml").toPath());
        // Removing the isPublic line makes the saved portal look like an older file; the next run
        // has to load it, write the field back and leave exactly one portals_backup_ copy.
        Files.writeString(data("portals.yml").toPath(), saved.replace("    isPublic: false\n", ""));
        // An empty session only starts the server and stops it again.
        String output = run(List.of());
        assertTrue(output.contains("Successfully loaded 1 portals."));
        assertTrue(Files.readString(data("portals.yml").toPath()).contains("isPublic: false"));
        assertEquals(1, data("").list((dir, name) -> name.startsWith("portals_backup_")).length);
    }

    @Test
    void listOpensAReadOnlyPagedInventory() throws Exception {
        // No blocks are set in this test; the changed settings are what let alice own 46 portals
        // on bare points.
        config("enable-check: true", "enable-check: false", "max-per-player: 5", "max-per-player: 50");
        List<String> lines = new ArrayList<>(List.of("join alice", "join bob", "bob /portal list"));
        // Names sort as text (p0, p1, p10 to p19, p2, ... p8, p9), so p9 comes 46th; page 1 fills
        // slots 0 to 44 and p9 opens page 2.
        for (int i = 0; i < 46; i++) {
            lines.addAll(List.of("alice /portal create p" + i, "left alice " + i + " 64 0", "right alice " + i + " 64 1"));
        }
        // Slot 0 holds a portal and the click on it is cancelled; slot 53 holds the next-page
        // arrow.
        lines.addAll(List.of("alice /portal list", "click alice 0", "click alice 53"));
        String output = run(lines);
        assertTrue(after(output, "bob /portal list").contains("No portals."));
        assertTrue(after(output, "alice /portal list").contains("'Your portals - page 1' (54 slots)\n  0: ENDER_PEARL 'p0' [Private]"));
        assertTrue(after(output, "alice /portal list").contains("53: ARROW 'Next page'"));
        assertTrue(after(output, "click alice 0").contains("cancelled"));
        assertTrue(after(output, "click alice 53").contains("'Your portals - page 2' (54 slots)\n  0: ENDER_PEARL 'p9' [Private]\n"
                + "  45: ARROW 'Previous page'\n"));
    }

    @Test
    void tabCompletesSubcommandsAndPortals() throws Exception {
        // The trailing space asks for the first subcommand word from nothing, so everything alice
        // may use is offered; reload shows up only for admin.
        String output = run(home("tab alice /portal ", "tab admin /portal re", "tab alice /portal remove h"));
        assertTrue(after(output, "tab alice /portal ").contains("[create, help, list, public, remove]"));
        assertTrue(after(output, "tab admin /portal re").contains("[reload, remove]"));
        assertTrue(after(output, "tab alice /portal remove h").contains("[home]"));
    }
}
