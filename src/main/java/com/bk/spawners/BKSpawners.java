/*
 * Registers the mod's two configs, server spawner rules and client presentation, each in its own
 * TOML file named after MOD_ID. It then listens on the mod event bus for both first load and
 * reload, and both events reach one handler that resets SpawnerConfig when its spec is affected.
 */
package com.bk.spawners;

import com.bk.spawners.config.ClientConfig;
import com.bk.spawners.config.SpawnerConfig;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(BKSpawners.MOD_ID)
public class BKSpawners {

    public static final String MOD_ID = "bk_spawners";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BKSpawners() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER, SpawnerConfig.SPEC, MOD_ID + "-server.toml");
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT, ClientConfig.SPEC, MOD_ID + "-client.toml");

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener((ModConfigEvent.Reloading event) -> onConfigChanged(event.getConfig()));
        modBus.addListener((ModConfigEvent.Loading event) -> onConfigChanged(event.getConfig()));
    }

    private static void onConfigChanged(ModConfig config) {
        // Both registered specs can reach this handler, so the spec is matched by identity.
        // ClientConfig needs no reset because its getters read their values on every call.
        if (config.getSpec() == SpawnerConfig.SPEC) {
            SpawnerConfig.invalidate();
        }
    }
}
