// Stand-in for Minecraft's Style: here only the colour of a text component.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public Style withColor(TextColor color) {
        return new Style(color);
    }

    public TextColor getColor() {
        return color;
    }
}
