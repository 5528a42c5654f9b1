// Stand-in for Minecraft 1.20.1 GameTestHelper: only the members Brimstep calls, plain and real.
package net.minecraft.gametest.framework;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// What a running game test sees: its level, positions relative to its structure, and pass/fail.
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;
    private String failure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel m_177100_() {
        return level;
    }

    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    // A stand-alone creative player in the test's level, not joined to it or to the server.
    public Player m_177368_() {
        return new Player(level, UUID.randomUUID(), "test-mock-player") {
            @Override
            public boolean m_5833_() {
                return false;
            }

            @Override
            public boolean m_7500_() {
                return true;
            }
        };
    }

    // Spawns the mob at the bottom centre of the relative block, without AI.
    public <E extends Mob> E m_177329_(EntityType<E> type, BlockPos relative) {
        E mob = type.m_20615_(level);
        mob.m_146884_(Vec3.m_82539_(m_177449_(relative)));
        mob.m_21557_(true);
        level.m_7967_(mob);
        return mob;
    }

    public void m_177284_(String message) {
        if (failure == null) {
            failure = message;
        }
    }

    public void m_177412_() {
        succeeded = true;
    }

    boolean hasSucceeded() {
        return succeeded;
    }

    String getFailure() {
        return failure;
    }
}
