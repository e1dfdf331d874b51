package dev.norneria.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnimationMathTest {
    @Test
    void easeHoldsOutsideItsWindowAndSmoothstepsInside() {
        assertEquals(0F, AnimationMath.ease(3F, 5F, 9F));
        assertEquals(1F, AnimationMath.ease(12F, 5F, 9F));
        assertEquals(0.5F, AnimationMath.ease(7F, 5F, 9F), 1e-6F);
        assertEquals(0.15625F, AnimationMath.ease(6F, 5F, 9F), 1e-6F);
    }

    @Test
    void smoothClampsValuesOutsideTheUnitRange() {
        assertEquals(0F, AnimationMath.smooth(-2F));
        assertEquals(1F, AnimationMath.smooth(3F));
        assertEquals(0.896F, AnimationMath.smooth(0.8F), 1e-6F);
    }

    @Test
    void mouthPulseOpensBeforeEachTickClosesAfterAndTakesTheLargest() {
        assertEquals(0F, AnimationMath.mouthPulse(20F));
        assertEquals(0F, AnimationMath.mouthPulse(11F, 20));
        assertEquals(1F, AnimationMath.mouthPulse(19.5F, 20));
        assertEquals(0F, AnimationMath.mouthPulse(28F, 20));
        assertEquals(0.5F, AnimationMath.mouthPulse(14.5F, 20), 1e-6F);
        // Overlapping pulses are combined by maximum, never summed past 1.
        assertEquals(1F, AnimationMath.mouthPulse(19.5F, 20, 24));
        assertEquals(AnimationMath.mouthPulse(24.5F, 20), AnimationMath.mouthPulse(24.5F, 20, 40));
    }
}
