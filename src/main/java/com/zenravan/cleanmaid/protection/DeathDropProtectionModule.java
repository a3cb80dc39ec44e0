/*
 * Tracks item entities by UUID with an expiry game time. It reports whether an entity is still
 * shielded at a given time and removes expired entries in bulk.
 */
package com.zenravan.cleanmaid.protection;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DeathDropProtectionModule {
    private final Map<UUID, Long> protectedDrops = new ConcurrentHashMap<>();

    public void protect(UUID itemEntityId, long expiresAt) {
        // A repeat call overwrites the earlier expiry.
        protectedDrops.put(itemEntityId, expiresAt);
    }

    public boolean isProtected(UUID itemEntityId, long gameTime) {
        Long expiresAt = protectedDrops.get(itemEntityId);
        // Expiry is exclusive, so an entry expiring at 100 is protected at time 99 but not at 100,
        // and cleanupExpired removes it from then on.
        return expiresAt != null && expiresAt > gameTime;
    }

    public void cleanupExpired(long gameTime) {
        Iterator<Map.Entry<UUID, Long>> iterator = protectedDrops.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() <= gameTime) {
                iterator.remove();
            }
        }
    }
}
