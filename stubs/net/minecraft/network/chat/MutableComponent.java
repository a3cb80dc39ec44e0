// Stand-in for Minecraft's MutableComponent: a text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<MutableComponent> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        // Only MutableComponent parts are accepted; any other Component throws ClassCastException
        // here, unlike the game.
        siblings.add((MutableComponent) sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        style = style.withColor(TextColor.fromLegacyFormat(formatting));
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    /** The text as the stand-in server prints it: "(colour)" wherever the colour changes, parts inheriting it. */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        appendColored(result, null, new String[1]);
        return result.toString();
    }

    private void appendColored(StringBuilder result, TextColor inherited, String[] lastColor) {
        TextColor color = style.getColor() != null ? style.getColor() : inherited;
        String colorName = color == null ? null : color.toString();
        if (!text.isEmpty()) {
            if (colorName != null && !Objects.equals(colorName, lastColor[0])) {
                result.append('(').append(colorName).append(')');
            }
            lastColor[0] = colorName;
            result.append(text);
        }
        siblings.forEach(sibling -> sibling.appendColored(result, color, lastColor));
    }
}
