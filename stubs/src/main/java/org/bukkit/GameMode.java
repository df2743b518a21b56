// Stand-in for the Minecraft server's API.
package org.bukkit;

/**
 * Only two of Bukkit's game modes.
 */
public enum GameMode { SURVIVAL, SPECTATOR }
