// Stand-in for NeoForge's ModConfigSpec: a TOML config's keys and defaults; once the host loads it from
// its file, each value's set() changes it and save() writes it back.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Values have no get() here, and a file that exists is read as is, whereas NeoForge checks it
 * against the spec and fills missing keys with defaults.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Binds the spec to its file: written from the defaults when missing, read again when present. */
    public void load(Path file) {
        if (config == null || !config.getNioPath().equals(file)) {
            config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        }
        if (Files.exists(file)) {
            config.load();
            return;
        }
        values.forEach(value -> config.set(value.path, value.defaultValue));
        save();
    }

    public void save() {
        if (config == null) {
            throw new IllegalStateException("The config is not loaded yet");
        }
        config.save();
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public void set(T value) {
            if (spec.config == null) {
                throw new IllegalStateException("The config is not loaded yet");
            }
            spec.config.set(path, value);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Hands this builder to the constructor of the config's holder, then builds the spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> constructor) {
            T holder = constructor.apply(this);
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return Pair.of(holder, spec);
        }

        public Builder push(String section) {
            currentPath.add(section);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public ConfigValue<String> define(String name, String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue));
        }

        /**
         * Both range overloads ignore min and max here; NeoForge keeps values inside the range and
         * corrects those outside it on load.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
