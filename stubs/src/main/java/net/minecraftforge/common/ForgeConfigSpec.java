// Stand-in for Forge's ForgeConfigSpec (not the real Forge): typed, commented TOML values checked and corrected against their definitions.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import java.util.*;
import java.util.function.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A fixed set of values and table comments, built by {@link Builder}; reads from the config last accepted. */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levels;
    private final Set<List<String>> known = new HashSet<>();
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levels) {
        this.values = List.copyOf(values);
        this.levels = levels;
        for (ConfigValue<?> v : values) {
            v.spec = this;
            for (int i = 1; i <= v.path.size(); i++) known.add(v.path.subList(0, i));
        }
        for (List<String> p : levels.keySet())
            for (int i = 1; i <= p.size(); i++) known.add(p.subList(0, i));
    }

    /** True once a config has been accepted. */
    public boolean isLoaded() { return config != null; }

    /** Makes {@code config} the one every value reads from. */
    public void acceptConfig(CommentedConfig config) { this.config = config; }

    /** Whether {@link #correct} would change nothing. */
    public boolean isCorrect(CommentedConfig config) { return walk(config, false) == 0; }

    /** Resets missing or invalid values to their defaults, drops unknown keys, sets comments; returns the number of changes. */
    public int correct(CommentedConfig config) { return walk(config, true); }

    private int walk(CommentedConfig c, boolean fix) {
        int n = 0;
        for (Map.Entry<List<String>, String> e : levels.entrySet()) {
            Object raw = c.getRaw(e.getKey());
            if (!(raw instanceof Config)) {
                n++;
                if (fix) { c.set(e.getKey(), c.createSubConfig()); }
            }
            n += comment(c, e.getKey(), e.getValue(), fix);
        }
        for (ConfigValue<?> v : values) {
            Object raw = c.getRaw(v.path);
            if (!v.test.test(raw)) {
                n++;
                // An out-of-range number is reset to its default here, where Forge clamps it to
                // the nearest bound of its range.
                if (fix) { if (raw != null) log(v.path, raw, v.def); c.set(v.path, v.def); }
            }
            n += comment(c, v.path, v.comment, fix);
        }
        return n + prune(c, new ArrayList<>(), fix);
    }

    private static int comment(CommentedConfig c, List<String> path, String comment, boolean fix) {
        if (Objects.equals(c.getComment(path), comment)) return 0;
        if (fix) { if (comment == null) c.removeComment(path); else c.setComment(path, comment); }
        return 1;
    }

    private int prune(Config c, List<String> prefix, boolean fix) {
        int n = 0;
        for (String key : new ArrayList<>(c.valueMap().keySet())) {
            prefix.add(key);
            Object raw = c.getRaw(List.of(key));
            if (!known.contains(prefix)) {
                n++;
                if (fix) { log(prefix, raw, null); c.remove(List.of(key)); }
            } else if (raw instanceof Config sub) {
                n += prune(sub, prefix, fix);
            }
            prefix.remove(prefix.size() - 1);
        }
        return n;
    }

    private static void log(List<String> path, Object from, Object to) {
        LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.", String.join(".", path), from, to);
    }

    /** Collects defines in order; {@link #comment} applies to the next define or push. */
    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levels = new LinkedHashMap<>();
        private String[] comment;

        public Builder comment(String... lines) { comment = lines; return this; }

        public Builder push(String path) {
            current.addAll(split(path));
            String c = take(null);
            List<String> key = List.copyOf(current);
            if (c != null || !levels.containsKey(key)) levels.put(key, c);
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalArgumentException("Attempted to pop with no pushed path");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean def) {
            return add(new BooleanValue(path(path), def, take(null), o -> o instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String path, T def) { return define(path, def, o -> true); }

        public <T> ConfigValue<T> define(String path, T def, Predicate<Object> validator) {
            Class<?> type = def instanceof List ? List.class : def.getClass();
            return add(new ConfigValue<>(path(path), def, take(null), o -> type.isInstance(o) && validator.test(o)));
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(path(path), def, take(range(min, max, min == Integer.MIN_VALUE, max == Integer.MAX_VALUE)),
                    o -> o instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(path(path), def, take(range(min, max, false, false)),
                    o -> o instanceof Double d && d >= min && d <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> def, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(path), def, take(null),
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            if (comment != null) throw new IllegalStateException("comment() with no following define or push");
            return new ForgeConfigSpec(values, levels);
        }

        private static String range(Object min, Object max, boolean noMin, boolean noMax) {
            return "Range: " + (noMax ? "> " + min : noMin ? "< " + max : min + " ~ " + max);
        }

        private String take(String extra) {
            List<String> lines = new ArrayList<>(comment == null ? List.of() : Arrays.asList(comment));
            if (extra != null) lines.add(extra);
            comment = null;
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private List<String> path(String path) {
            List<String> p = new ArrayList<>(current);
            p.addAll(split(path));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values)
                if (v.path.equals(value.getPath())) throw new IllegalArgumentException("Duplicate key: " + String.join(".", v.path));
            values.add(value);
            return value;
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    /** One defined value; {@link #get} reads the accepted config, or throws before one is loaded. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        private final Predicate<Object> test;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, String comment, Predicate<Object> test) {
            this.path = path; this.def = def; this.comment = comment; this.test = test;
        }

        public List<String> getPath() { return path; }

        /**
         * Reads the accepted config on every call, where Forge caches the value until the config
         * reloads.
         */
        public T get() {
            Object raw = loaded().getRaw(path);
            return raw == null ? def : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        private CommentedConfig loaded() {
            CommentedConfig c = spec == null ? null : spec.config;
            if (c == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return c;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> p, Boolean d, String c, Predicate<Object> t) { super(p, d, c, t); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> p, Integer d, String c, Predicate<Object> t) { super(p, d, c, t); }
        @Override Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> p, Double d, String c, Predicate<Object> t) { super(p, d, c, t); }
        @Override Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
