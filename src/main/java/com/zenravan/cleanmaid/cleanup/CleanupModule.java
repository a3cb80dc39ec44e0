/*
 * Spreads one cleanup run across many server ticks, so the removal work is split up. startCleanup
 * stores the options and the config, and queues the dimensions to visit. Each tickCleanup call
 * then handles one entity type in one dimension, removing at most maxItemsPerBatch matching
 * entities. A full batch puts the same type back at the front of the queue, so it is tried again
 * on the next tick. tickCleanup returns null while work remains and a CleanResult on the tick that
 * finishes, after which all state is cleared. Only one run can be active, and tickCleanup does
 * nothing until startCleanup succeeds.
 */
package com.zenravan.cleanmaid.cleanup;

import com.zenravan.cleanmaid.config.RuntimeConfig;
import com.zenravan.cleanmaid.data.CleanContext;
import com.zenravan.cleanmaid.data.CleanOptions;
import com.zenravan.cleanmaid.data.CleanResult;
import com.zenravan.cleanmaid.filter.DimensionFilterModule;
import com.zenravan.cleanmaid.filter.ItemFilterModule;
import com.zenravan.cleanmaid.protection.ProtectionModule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public final class CleanupModule {
    private final DimensionFilterModule dimensionFilterModule;
    private final ItemFilterModule itemFilterModule;
    private final ProtectionModule protectionModule;

    /**
     * True from a successful startCleanup until finishCleanup. It gates both starting and ticking.
     */
    private boolean cleaning;
    private Queue<ResourceKey<Level>> pendingDimensions = new ArrayDeque<>();
    /**
     * Declared as ArrayDeque rather than Queue because a full batch must be pushed back to the
     * front with addFirst.
     */
    private ArrayDeque<EntityType<?>> pendingEntityTypes = new ArrayDeque<>();
    /**
     * Null means the next tick must take a new dimension from pendingDimensions.
     */
    private ResourceKey<Level> currentDimension;
    /**
     * Registry id of the entity type being processed. It is used only for status and the final
     * result.
     */
    private ResourceLocation currentTargetId;
    private CleanOptions currentOptions;
    /**
     * The config captured at start is used for the whole run, so a reload mid-run does not change
     * batch size or filters.
     */
    private RuntimeConfig currentConfig;
    private int totalRemoved;
    private int totalRemovedItems;
    private int totalDimensions;
    private long cleanupStartTimeMillis;

    public CleanupModule(
            DimensionFilterModule dimensionFilterModule,
            ItemFilterModule itemFilterModule,
            ProtectionModule protectionModule
    ) {
        this.dimensionFilterModule = dimensionFilterModule;
        this.itemFilterModule = itemFilterModule;
        this.protectionModule = protectionModule;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean startCleanup(MinecraftServer server, CleanOptions options, RuntimeConfig config) {
        if (cleaning) {
            return false;
        }
        // The dimension list is fixed at start. Dimensions added or removed later are not picked
        // up, apart from unloaded ones being skipped.
        this.pendingDimensions = buildDimensionQueue(server, options, config);
        this.pendingEntityTypes = new ArrayDeque<>();
        this.currentDimension = null;
        this.currentTargetId = null;
        this.currentOptions = options;
        this.currentConfig = config;
        this.totalRemoved = 0;
        this.totalRemovedItems = 0;
        // Counts dimensions queued at start, including any later skipped because their level is
        // gone.
        this.totalDimensions = pendingDimensions.size();
        this.cleanupStartTimeMillis = System.currentTimeMillis();
        this.cleaning = true;
        return true;
    }

    public CleanResult tickCleanup(MinecraftServer server) {
        if (!cleaning) {
            return null;
        }

        // With no dimension left, the run ends. An empty queue finishes on the first tick with
        // zero removed.
        if (!ensureCurrentDimension(server)) {
            return finishCleanup();
        }

        EntityType<?> entityType = pendingEntityTypes.poll();
        // No types left for this dimension, so it is dropped. The run ends if no dimensions
        // remain; otherwise the next tick picks the next one.
        if (entityType == null) {
            currentDimension = null;
            currentTargetId = null;
            return pendingDimensions.isEmpty() ? finishCleanup() : null;
        }

        this.currentTargetId = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        ServerLevel level = server.getLevel(currentDimension);
        // If the level unloaded mid-run, the type is skipped without counting anything.
        if (level != null) {
            int removed = cleanDimensionEntityType(server, level, entityType, currentOptions, currentConfig);
            // With a batch of 500 and 1000 matching items, ticks remove 500, then 500, then 0. The
            // exactly-full second batch causes one extra tick before moving on.
            totalRemoved += removed;
            if (entityType == EntityType.ITEM) {
                totalRemovedItems += removed;
            }
            // A full batch may leave more entities of this type; retry it next tick.
            if (removed >= currentConfig.general().maxItemsPerBatch()) {
                pendingEntityTypes.addFirst(entityType);
                return null;
            }
        }

        // After the dimension's last type, it is cleared so the next tick pulls a new dimension.
        if (pendingEntityTypes.isEmpty()) {
            currentDimension = null;
        }

        // Finishing here saves one extra empty tick when this was the last type of the last
        // dimension.
        if (currentDimension == null && pendingDimensions.isEmpty()) {
            return finishCleanup();
        }

        return null;
    }

    public CleanupStatus status() {
        if (!cleaning) {
            return CleanupStatus.idle();
        }
        // Clamped at zero in case the wall clock moved backwards. Dimension and target show as
        // empty strings between dimensions.
        long elapsedMillis = Math.max(System.currentTimeMillis() - cleanupStartTimeMillis, 0L);
        return new CleanupStatus(
                true,
                currentDimension == null ? "" : currentDimension.location().toString(),
                currentTargetId == null ? "" : currentTargetId.toString(),
                totalRemoved,
                elapsedMillis
        );
    }

    public CleanOptions currentOptions() {
        return currentOptions;
    }

    private Queue<ResourceKey<Level>> buildDimensionQueue(
            MinecraftServer server,
            CleanOptions options,
            RuntimeConfig config
    ) {
        Queue<ResourceKey<Level>> dimensions = new ArrayDeque<>();
        // A single requested dimension that is unknown, unloaded or filtered out (without force)
        // leaves the queue empty.
        if (options.dimensionId() != null) {
            ResourceKey<Level> requested = ResourceKey.create(Registries.DIMENSION, options.dimensionId());
            ServerLevel level = server.getLevel(requested);
            if (level != null && (options.force()
                    || dimensionFilterModule.shouldCleanDimension(level.dimension().location(), config))) {
                dimensions.add(level.dimension());
            }
            return dimensions;
        }

        for (ServerLevel level : server.getAllLevels()) {
            // Force skips the dimension filter. Dimensions are queued in the server's level
            // iteration order.
            if (!options.force() && !dimensionFilterModule.shouldCleanDimension(level.dimension().location(), config)) {
                continue;
            }
            dimensions.add(level.dimension());
        }
        return dimensions;
    }

    private boolean ensureCurrentDimension(MinecraftServer server) {
        // Loops past dimensions whose level is gone and dimensions with no target types. It
        // returns true only once a current dimension is set.
        while (currentDimension == null) {
            ResourceKey<Level> nextDimension = pendingDimensions.poll();
            if (nextDimension == null) {
                return false;
            }
            if (server.getLevel(nextDimension) == null) {
                continue;
            }
            currentDimension = nextDimension;
            pendingEntityTypes = new ArrayDeque<>(targetEntityTypes(currentOptions, currentConfig));
            if (pendingEntityTypes.isEmpty()) {
                currentDimension = null;
            }
        }
        return true;
    }

    private List<EntityType<?>> targetEntityTypes(CleanOptions options, RuntimeConfig config) {
        // Filters take priority in this order: UUID, entity type, item id, then config. A UUID
        // target's type is not known, so every registered type is queued and matchesTarget narrows
        // by UUID.
        if (options.uuid() != null) {
            return BuiltInRegistries.ENTITY_TYPE.stream().toList();
        }
        if (options.entityTypeId() != null) {
            // An unknown type id yields an empty list, so every dimension is skipped and the run
            // ends with nothing removed.
            return BuiltInRegistries.ENTITY_TYPE.getOptional(options.entityTypeId()).stream().toList();
        }
        if (options.itemId() != null) {
            return List.of(EntityType.ITEM);
        }

        // The LinkedHashSet removes duplicates and keeps config order. Item entities are added
        // when the item blacklist is enabled and non-empty, so blacklisted items are still swept
        // even if items are not a configured target.
        Set<EntityType<?>> targets = new LinkedHashSet<>(config.targetEntityTypes());
        if (config.blackWhiteFilter().itemBlacklistEnable() && !config.itemBlacklist().isEmpty()) {
            targets.add(EntityType.ITEM);
        }
        return List.copyOf(targets);
    }

    private int cleanDimensionEntityType(
            MinecraftServer server,
            ServerLevel level,
            EntityType<?> entityType,
            CleanOptions options,
            RuntimeConfig config
    ) {
        // The level's own game time is passed in the context for protection checks.
        CleanContext context = new CleanContext(server, level, config, options, level.getGameTime());
        // Entities are collected first and discarded after the scan, so the level's entity
        // collection is not changed while being iterated.
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!matchesTarget(entity, entityType, context)) {
                continue;
            }
            toRemove.add(entity);

            // The scan stops at the batch size. The caller treats a count equal to the limit as
            // meaning there may be more.
            if (toRemove.size() >= config.general().maxItemsPerBatch()) {
                break;
            }
        }

        for (Entity entity : toRemove) {
            entity.discard();
        }
        return toRemove.size();
    }

    private boolean matchesTarget(Entity entity, EntityType<?> entityType, CleanContext context) {
        // The type test comes first, so the option filters below only see entities of the type
        // handled this tick.
        if (entity.getType() != entityType) {
            return false;
        }
        if (context.options().uuid() != null && !entity.getUUID().equals(context.options().uuid())) {
            return false;
        }
        if (context.options().entityTypeId() != null
                && !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(context.options().entityTypeId())) {
            return false;
        }
        if (context.options().itemId() != null && !(entity instanceof ItemEntity)) {
            return false;
        }

        // Marks a manual cleanup aimed at a specific item id. Protection receives this flag and
        // may treat such runs differently.
        boolean manualItemCleanup = context.options().manual() && context.options().itemId() != null;
        boolean itemBlacklistHit = false;
        if (entity instanceof ItemEntity itemEntity) {
            if (context.options().itemId() != null) {
                ResourceLocation itemId = itemFilterModule.itemId(itemEntity.getItem());
                if (!itemId.equals(context.options().itemId())) {
                    return false;
                }
            }
            itemBlacklistHit = itemFilterModule.isBlacklisted(itemEntity.getItem(), context.config());
            // When item entities are not a configured target, an item is still removed if it was
            // explicitly targeted by item id, type or UUID, or if it is blacklisted.
            if (!context.config().targets().cleanItemEntities()
                    && context.options().itemId() == null
                    && context.options().entityTypeId() == null
                    && context.options().uuid() == null
                    && !itemBlacklistHit) {
                return false;
            }
        }

        // Protection is checked last and can veto any entity that passed the filters.
        return !protectionModule.isProtected(entity, context, itemBlacklistHit, manualItemCleanup);
    }

    /**
     * Labels the run "manual" or "auto" and names the dimension it was started for (none for all)
     * from its options. The result is built before the state is cleared, since clearing nulls the
     * fields it reads.
     */
    private CleanResult finishCleanup() {
        // Duration is measured with wall-clock time and clamped at zero, like status.
        long durationMillis = Math.max(System.currentTimeMillis() - cleanupStartTimeMillis, 0L);
        String message = currentOptions != null && currentOptions.manual() ? "manual" : "auto";
        // The target reported is the last entity type processed, or null if none was reached.
        CleanResult result = new CleanResult(
                totalRemoved,
                true,
                message,
                currentOptions == null ? null : currentOptions.dimensionId(),
                currentTargetId,
                durationMillis,
                totalDimensions,
                totalRemovedItems,
                currentOptions == null ? null : currentOptions.sourcePlayerUuid()
        );
        clearState();
        return result;
    }

    /**
     * Resets every field to its idle value, so isCleaning is false and status reports idle until
     * the next start.
     */
    private void clearState() {
        cleaning = false;
        pendingDimensions.clear();
        pendingEntityTypes.clear();
        currentDimension = null;
        currentTargetId = null;
        currentOptions = null;
        currentConfig = null;
        totalRemoved = 0;
        totalRemovedItems = 0;
        totalDimensions = 0;
        cleanupStartTimeMillis = 0L;
    }
}
