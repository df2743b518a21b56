/*
 * Plugin entry point. On enable it writes the default config, builds the managers, loads the
 * arenas, binds the "ff" command to one CommandManager for both execution and tab completion, and
 * registers GameListener. On disable it saves the arenas. loadArenas runs only after every manager
 * has been constructed.
 */
package ru.caltanex.fireballfite;

import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private GameManager gameManager;
    private ArenaStorage arenaStorage;
    private MessageManager messageManager;
    private ScoreboardManager scoreboardManager;

    @Override
    public void onEnable() {
        // Сохраняем конфиг при первом запуске
        saveDefaultConfig();
        
        // Инициализация менеджеров
        this.messageManager = new MessageManager(this);
        this.scoreboardManager = new ScoreboardManager(this);
        this.arenaStorage = new ArenaStorage(this);
        // GameManager is created before loadArenas, so the loaded arenas have a manager ready to
        // use.
        this.gameManager = new GameManager(this);

        // Загружаем арены
        this.arenaStorage.loadArenas();

        // Регистрация менеджера команд
        CommandManager commandManager = new CommandManager(this);
        // requireNonNull fails enabling with an exception if the plugin descriptor declares no
        // "ff" command.
        Objects.requireNonNull(getCommand("ff")).setExecutor(commandManager);
        Objects.requireNonNull(getCommand("ff")).setTabCompleter(commandManager);

        // Регистрация листенера событий
        getServer().getPluginManager().registerEvents(new GameListener(this), this);

        getLogger().info("FireballFite успешно и запущен и готов к играм!");
    }

    @Override
    public void onDisable() {
        // При выключении сохраняем арены
        if (arenaStorage != null) {
            arenaStorage.saveArenas();
        }
    }

    // --- ГЕТТЕРЫ ---

    public GameManager getGameManager() { 
        return gameManager; 
    }

    public ArenaStorage getArenaStorage() { 
        return arenaStorage; 
    }

    public MessageManager getMsg() { 
        return messageManager; 
    }
    
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
