package com.telvalia.rs;

/**
 * 平台替身：FddUtils 只用它的名字作日志名
 */
public class LogService {
}
