/*
 * Maps menu keys to Command objects and runs the command that matches a key. Keys are held in a
 * LinkedHashMap, so iteration follows first-registration order. An unknown key only prints an
 * error and logs a warning.
 */
package com.example.crawler.command;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令调用器
 * 按菜单键登记命令并执行
 */
public class CommandInvoker {
    private static final Logger logger = LoggerFactory.getLogger(CommandInvoker.class);

    /**
     * Re-registering an existing key replaces the command but keeps the key's original position in
     * the map.
     */
    private final Map<String, Command> commands = new LinkedHashMap<>();

    /**
     * 登记命令；同一个键再次登记时覆盖原命令
     */
    public void registerCommand(String key, Command command) {
        commands.put(key, command);
    }

    /**
     * 执行键对应的命令
     */
    public void executeCommand(String key) {
        Command command = commands.get(key);
        if (command == null) {
            System.out.println("[ERROR] 未知的命令: " + key);
            logger.warn("未知的命令: {}", key);
            return;
        }
        logger.info("执行命令: {}", command.getName());
        command.execute();
    }

    public boolean isValidKey(String key) {
        return commands.containsKey(key);
    }

    public int getCommandCount() {
        return commands.size();
    }
}
