// Stand-in for the Minecraft server's API.
package org.bukkit;

/**
 * Holds few of Bukkit's materials.
 */
public enum Material {
    AIR, STONE, GRASS_BLOCK, OAK_PLANKS, END_STONE, WHITE_WOOL, RED_BED, BLUE_BED, GREEN_BED, YELLOW_BED,
    IRON_SWORD, IRON_PICKAXE, SHEARS, FIRE_CHARGE, TNT, FLINT_AND_STEEL
}
