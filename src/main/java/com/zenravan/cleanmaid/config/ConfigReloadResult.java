/*
 * Carries whether a config reload worked plus a message; ok() fixes the message to reload_success,
 * failure() takes any text.
 */
package com.zenravan.cleanmaid.config;

public record ConfigReloadResult(boolean success, String message) {

    public static ConfigReloadResult ok() {
        return new ConfigReloadResult(true, "reload_success");
    }

    public static ConfigReloadResult failure(String message) {
        return new ConfigReloadResult(false, message);
    }
}
