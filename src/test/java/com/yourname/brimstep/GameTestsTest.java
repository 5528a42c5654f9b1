/*
 * Runs every game test in BrimstepGameTests through GameTestRunner.runTests and turns each result
 * into a JUnit dynamic test named after it, so each result passes or fails on its own and shows
 * its own message.
 */
package com.yourname.brimstep;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.yourname.brimstep.gametest.BrimstepGameTests;

import net.minecraft.gametest.framework.GameTestRunner;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** J25: every @GameTest of BrimstepGameTests run by the host's GameTest runner, reported by name. */
class GameTestsTest {

    @TestFactory
    List<DynamicTest> brimstepGameTestsPass() {
        List<GameTestRunner.Result> results = GameTestRunner.runTests(BrimstepGameTests.class);
        // The count is fixed at 15; adding or removing a game test means changing it, or the
        // factory fails before any dynamic test is built.
        assertEquals(15, results.size());
        return results.stream()
                .map(result -> DynamicTest.dynamicTest(result.name(), () -> assertTrue(result.passed(), result.message())))
                .toList();
    }
}
