/*
 * Defines the contract every menu command follows: run it, report a name and a description, and
 * optionally support undo, which is off by default.
 */
package com.example.crawler.command;

/**
 * 命令接口
 * 所有具体命令都需要实现此接口
 */
public interface Command {
    
    /**
     * 执行命令
     */
    void execute();
    
    /**
     * 获取命令名称
     */
    String getName();
    
    /**
     * 获取命令描述
     */
    String getDescription();
    
    /**
     * 命令是否可撤销
     */
    default boolean isUndoable() {
        // Callers should check this before calling undo, because the default undo always throws.
        return false;
    }
    
    /**
     * 撤销命令（如需要）
     */
    default void undo() {
        throw new UnsupportedOperationException("该命令不支持撤销操作");
    }
}
