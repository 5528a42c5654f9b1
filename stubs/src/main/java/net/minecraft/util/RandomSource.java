// Stand-in for Minecraft 1.20.1 RandomSource: only the members Brimstep calls, plain and real.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {

    /**
     * Wraps a new java.util.Random, where Minecraft returns its own LegacyRandomSource seeded by
     * its unique-seed generator.
     */
    static RandomSource m_216327_() {
        return new JavaRandom(new Random());
    }

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    boolean m_188499_();

    // java.util.Random behind the interface.
    final class JavaRandom implements RandomSource {
        private final Random random;

        private JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }
    }
}
