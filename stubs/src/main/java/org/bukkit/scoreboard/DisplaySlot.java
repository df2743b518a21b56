// Stand-in for the Minecraft server's API.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
