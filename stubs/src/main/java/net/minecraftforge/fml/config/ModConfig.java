// Stand-in for Forge's ModConfig (not the real Forge): one mod's spec bound to its TOML file; loads, corrects and saves it, fires no events.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A registered config; the stand-in loader calls {@link #load} and {@link #reload} and fires the events. */
public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    static { Config.setInsertionOrderPreserved(true); } // else night-config 3.6.0 parses tables into hash order

    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private Path fullPath;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type; this.spec = spec; this.modId = modId; this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ForgeConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }
    /** The file last loaded, or null. */
    public Path getFullPath() { return fullPath; }

    /** Reads {@code file} (absent = empty), corrects and saves it if needed, then hands it to the spec. */
    public synchronized void load(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        boolean existed = Files.exists(file);
        config.load();
        if (!spec.isCorrect(config)) {
            if (existed) LOGGER.warn("Configuration file {} is not correct. Correcting", file);
            spec.correct(config);
            config.save();
        }
        fullPath = file;
        spec.acceptConfig(config);
    }

    /** Re-reads the file last loaded. */
    public synchronized void reload() {
        if (fullPath == null) throw new IllegalStateException("Config " + fileName + " was never loaded");
        load(fullPath);
    }
}
