/*
 * Maps each weapon's custom model data number to its sheath model's number, read from properties
 * files under optifine/cit. register hooks a Fabric reload listener whose callback runs rebuild.
 * rebuild empties the shared static map and refills it by pairing each name_sheath.properties with
 * the name.properties beside it. resolveSheathCmd then answers from whatever the latest reload
 * stored.
 */
package com.velradex.votiverpequipments.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Индекс CMD-пар клинок↔ножны: находит все {@code *_sheath.properties}
 * и парсит их + парный клинок, строя карту {@code mainCMD → sheathCMD}.
 */
public final class SheathCmdIndex {
    private static final Logger LOGGER = LoggerFactory.getLogger(SheathCmdIndex.class);

    /** mainCmd → sheathCmd. */
    private static final Map<Integer, Integer> MAIN_TO_SHEATH = new ConcurrentHashMap<>();

    private SheathCmdIndex() {}

    /** Регистрирует reload-listener, заполняющий индекс. */
    public static void register() {
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                @Override
                public class_2960 getFabricId() {
                    // Names this listener to Fabric's resource reload system.
                    return class_2960.method_60655("votiverpequipments", "sheath_cmd_index");
                }

                @Override
                public void method_14491(class_3300 manager) {
                    rebuild(manager);
                }
            });
    }

    /** Перестраивает индекс из всех {@code *_sheath.properties} ресурсов. */
    public static void rebuild(class_3300 manager) {
        // Cleared first so that pairs from files removed by the reload do not linger.
        MAIN_TO_SHEATH.clear();
        Map<class_2960, class_3298> found = manager.method_14488("optifine/cit",
                id -> id.method_12832().endsWith("_sheath.properties"));
        int pairs = 0;
        for (class_2960 sheathId : found.keySet()) {
            String path = sheathId.method_12832();
            // Strips the suffix to find the paired weapon file, e.g.
            // optifine/cit/saber_sheath.properties gives optifine/cit/saber.properties, looked up
            // in the sheath file's namespace.
            String mainPath = path.substring(0, path.length() - "_sheath.properties".length()) + ".properties";
            class_2960 mainId = class_2960.method_60655(sheathId.method_12836(), mainPath);
            int sheathCmd = parseCmd(manager, sheathId);
            int mainCmd = parseCmd(manager, mainId);
            // A pair is kept only when both files yield a positive number and the numbers differ;
            // a failed parse gives -1 and drops the pair. If two sheath files share a weapon
            // number, the later one in key-set order wins, yet both add to the count.
            if (sheathCmd > 0 && mainCmd > 0 && sheathCmd != mainCmd) {
                MAIN_TO_SHEATH.put(mainCmd, sheathCmd);
                pairs++;
            }
        }
        LOGGER.info("[Equipments] Sheath CMD index: {} pairs (weapon→sheath)", pairs);
        // инвалидируем кэш динамических стеков, чтобы он соответствовал новым ресурсам.
        VotiveRPEquipmentsClient.clearDynamicStackCache();
    }

    /** Возвращает sheathCmd для weaponCmd (или сам weaponCmd если пары нет). */
    public static int resolveSheathCmd(int weaponCmd) {
        // Falls back to the input, so callers always get a usable number, even when no pairs are
        // loaded.
        return MAIN_TO_SHEATH.getOrDefault(weaponCmd, weaponCmd);
    }

    /**
     * Читает из properties файла первое значение ключа, оканчивающегося на
     * {@code custom_model_data}; суффикс {@code .0} отбрасывается.
     * Возвращает -1, если ресурса нет или значение не разобрано.
     */
    private static int parseCmd(class_3300 manager, class_2960 id) {
        Optional<class_3298> opt = manager.method_14486(id);
        if (opt.isEmpty()) return -1;
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(opt.get().method_14482(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // The last '=' splits key from value; lines with no '=', or starting with it, are
                // skipped.
                int eq = line.lastIndexOf('=');
                if (eq <= 0) continue;
                String key = line.substring(0, eq).trim();
                if (!key.endsWith("custom_model_data") && !key.equals("model.custom_model_data")) continue;
                String val = line.substring(eq + 1).trim();
                // A float-styled value such as 1234.0 becomes 1234. A value like 12.5 makes
                // parseInt throw, which is caught below, so the method returns -1 without trying
                // later lines.
                if (val.endsWith(".0")) val = val.substring(0, val.length() - 2);
                return Integer.parseInt(val);
            }
        } catch (Exception e) {
            LOGGER.debug("SheathCmdIndex: fail parse {} — {}", id, e.toString());
        }
        return -1;
    }
}
