/*
 * Exit menu command that only prints a goodbye line and logs the exit; it does not stop the JVM or
 * any service itself.
 */
package com.example.crawler.command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 退出命令
 * 监控服务由 InteractiveCLI 在执行本命令前停止
 */
public class ExitCommand implements Command {
    private static final Logger logger = LoggerFactory.getLogger(ExitCommand.class);

    @Override
    public void execute() {
        System.out.println("\n[INFO] 感谢使用大宗商品爬虫系统，再见！");
        logger.info("用户退出系统");
    }

    @Override
    public String getName() {
        return "退出系统";
    }

    @Override
    public String getDescription() {
        return "退出大宗商品爬虫系统";
    }
}
