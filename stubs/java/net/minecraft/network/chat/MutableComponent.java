// Stand-in for Minecraft's MutableComponent: a component with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {

    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, String fallback, Object[] arguments) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.arguments = arguments;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : translate());
        for (Component sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    private String translate() {
        String format = Language.get(key);
        if (format == null) {
            // As the game does: a key with no entry shows as the key itself, unless a fallback is given.
            format = fallback != null ? fallback : key;
        }
        Matcher matcher = ARGUMENT.matcher(format);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (replacement.equals("%%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index past the arguments leaves the placeholder as written; Minecraft treats
                // it as a format error instead.
                if (index < arguments.length) {
                    Object argument = arguments[index];
                    replacement = argument instanceof Component component ? component.getString() : String.valueOf(argument);
                }
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }
}
