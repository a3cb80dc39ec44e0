// Stand-in for Minecraft's TextColor: an RGB colour, named when it is one of the chat colours.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return new TextColor(formatting.getColor(), formatting.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }
}
