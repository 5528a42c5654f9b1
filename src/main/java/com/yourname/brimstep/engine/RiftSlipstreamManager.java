/*
 * Keeps a fixed table of rift lines shared by every level and player on the server. Each line is a
 * segment tagged with its owner, its level and the ticks it has left. addSlipstream fills a slot,
 * the server tick ages every entry and frees it when time runs out, findTargetedSlipstream picks
 * the owner's line nearest to points along their gaze, and consumeSlipstream removes a chosen line
 * by id. distanceToSegment is the geometry behind the search.
 */
package com.yourname.brimstep.engine;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side record of the rift lines blinks leave behind. A line lives as long
 * as the slipstream cue the clients see, and Spatial Barrage consumes the one the
 * caster is looking at.
 */
@Mod.EventBusSubscriber(modid = "brimstep")
public class RiftSlipstreamManager {
    /**
     * Lifetime in server ticks: 80 ticks is four seconds at the normal 20 ticks per second.
     */
    public static final int SLIPSTREAM_TICKS = 80;

    private static final int MAX_SLIPSTREAMS = 32;
    private static final double TARGET_REACH = 64.0D;
    private static final double TARGET_RADIUS = 2.0D;
    private static final double TARGET_MIN_DISTANCE = 2.0D;
    private static final double TARGET_STEP = 0.5D;
    private static final double POSITION_EPSILON = 1.0E-8D;

    /**
     * A null slot is free. At most 32 lines exist at once, and past that the one closest to fading
     * is overwritten.
     */
    private static final Slipstream[] SLIPSTREAMS = new Slipstream[MAX_SLIPSTREAMS];
    /**
     * Only grows, so an id that was consumed or overwritten is never matched again by
     * consumeSlipstream.
     */
    private static int nextId = 1;

    public static class Slipstream {
        public final int id;
        public final Vec3 start;
        public final Vec3 end;
        public final UUID ownerUUID;
        public final ServerLevel level;
        public int ticksLeft;

        Slipstream(int id, Vec3 start, Vec3 end, UUID ownerUUID, ServerLevel level, int ticksLeft) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.ownerUUID = ownerUUID;
            this.level = level;
            this.ticksLeft = ticksLeft;
        }
    }

    public static void addSlipstream(Vec3 start, Vec3 end, UUID ownerUUID, ServerLevel level) {
        // Take a free slot; when all are busy, replace the line closest to fading.
        int slot = 0;
        // The first null slot wins at once. Otherwise slot ends on the lowest ticksLeft, and ties
        // go to the earliest index. Example: all slots are full at 80 except index 5 and index 9,
        // both at 12, so index 5 is replaced.
        for (int i = 0; i < SLIPSTREAMS.length; i++) {
            if (SLIPSTREAMS[i] == null) {
                slot = i;
                break;
            }
            if (SLIPSTREAMS[i].ticksLeft < SLIPSTREAMS[slot].ticksLeft) slot = i;
        }
        SLIPSTREAMS[slot] = new Slipstream(nextId++, start, end, ownerUUID, level, SLIPSTREAM_TICKS);
    }

    /** The caster's own live rift line closest to their line of sight, or null when none is in sight. */
    public static Slipstream findTargetedSlipstream(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        UUID owner = player.m_20148_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();

        Slipstream best = null;
        // Starting the best at TARGET_RADIUS means a line only counts if some sample comes
        // strictly within 2 blocks of it. With no such line, null is returned.
        double bestDistance = TARGET_RADIUS;
        for (Slipstream slip : SLIPSTREAMS) {
            // Empty slots and lines in another level or from another owner are never targeted.
            if (slip == null || slip.level != level || !slip.ownerUUID.equals(owner)) continue;
            // Samples the view ray every half block from 2 to 64 blocks out, 125 points per line.
            // The smallest distance over all lines is kept, so the line passing nearest to any
            // sample wins.
            for (double reach = TARGET_MIN_DISTANCE; reach <= TARGET_REACH; reach += TARGET_STEP) {
                double distance = distanceToSegment(eye.m_82549_(look.m_82490_(reach)), slip.start, slip.end);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = slip;
                }
            }
        }
        return best;
    }

    /**
     * Clears the slot holding this id. An id that has expired, been replaced or is unknown leaves
     * the table unchanged.
     */
    public static void consumeSlipstream(int id) {
        for (int i = 0; i < SLIPSTREAMS.length; i++) {
            if (SLIPSTREAMS[i] != null && SLIPSTREAMS[i].id == id) {
                SLIPSTREAMS[i] = null;
            }
        }
    }

    /**
     * Distance from the point to the closest point of the segment. t is the point's fraction along
     * start to end, clamped to [0, 1] so points beyond an end measure to that endpoint. Example:
     * point (1,1,0) with start (0,0,0) and end (2,0,0) gives lengthSqr 4, t 0.5, closest point
     * (1,0,0) and distance 1.
     */
    public static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = segment.m_82556_();
        // A near-zero-length segment would make t divide by almost nothing, so it is measured as
        // its start point.
        if (lengthSqr <= POSITION_EPSILON) {
            return point.m_82554_(start);
        }
        double t = point.m_82546_(start).m_82526_(segment) / lengthSqr;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return point.m_82554_(start.m_82549_(segment.m_82490_(t)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ages entries only at END, so each loses one tick per server tick. A line added during a
        // tick is already counted at that tick's end.
        if (event.phase != TickEvent.Phase.END) return;
        for (int i = 0; i < SLIPSTREAMS.length; i++) {
            Slipstream slip = SLIPSTREAMS[i];
            if (slip == null) continue;
            slip.ticksLeft--;
            // An entry added with 80 ticks is freed at the 80th END-phase decrement.
            if (slip.ticksLeft <= 0) SLIPSTREAMS[i] = null;
        }
    }
}
