/*
 * Carries one of four spatial cue types, with two positions and an intensity, from server to
 * client. The type is normalized in the constructor, which covers both sending and decoding.
 * handle passes everything to ClientPacketHandler.handleSpatialCue, which clamps the intensity and
 * picks the effect. On the wire the type int comes first, then start and end as doubles, then the
 * float.
 */
package com.yourname.brimstep.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundSpatialCuePacket {
    /**
     * These ints are the wire values, and ClientPacketHandler switches on the same constants.
     */
    public static final int CUE_ATLAS_WINDUP = 0;
    public static final int CUE_WAKE_SIPHON = 1;
    public static final int CUE_DIMENSIONAL_ECHO = 2;
    public static final int CUE_BARRAGE_COLLAPSE = 3;

    private final int cueType;
    private final Vec3 start;
    private final Vec3 end;
    private final float intensity;

    public ClientboundSpatialCuePacket(int cueType, Vec3 start, Vec3 end, float intensity) {
        this.cueType = normalizeCueType(cueType);
        this.start = start;
        this.end = end;
        // Intensity is stored unclamped; the 0 to 1 clamp happens only in the client handler.
        this.intensity = intensity;
    }

    public static void encode(ClientboundSpatialCuePacket msg, FriendlyByteBuf buf) {
        // Unlike the other clientbound packets here, the type is written first, so decode must
        // read it first too.
        buf.writeInt(msg.cueType);
        buf.writeDouble(msg.start.f_82479_);
        buf.writeDouble(msg.start.f_82480_);
        buf.writeDouble(msg.start.f_82481_);
        buf.writeDouble(msg.end.f_82479_);
        buf.writeDouble(msg.end.f_82480_);
        buf.writeDouble(msg.end.f_82481_);
        buf.writeFloat(msg.intensity);
    }

    public static ClientboundSpatialCuePacket decode(FriendlyByteBuf buf) {
        return new ClientboundSpatialCuePacket(
                buf.readInt(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }

    public static void handle(ClientboundSpatialCuePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handleSpatialCue(msg.cueType, msg.start, msg.end, msg.intensity);
        }));
        ctx.setPacketHandled(true);
    }

    private static int normalizeCueType(int cueType) {
        return switch (cueType) {
            case CUE_WAKE_SIPHON, CUE_DIMENSIONAL_ECHO, CUE_BARRAGE_COLLAPSE -> cueType;
            // Any value outside 1 to 3, including negatives, maps to 0, so a received 9 plays the
            // atlas windup.
            default -> CUE_ATLAS_WINDUP;
        };
    }
}
