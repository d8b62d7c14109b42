/*
 * Drives PetState directly, without the MIDlet, by setting its public fields and calling newGame,
 * setValue, addTime, decay, work and the byte conversions, then checking what changed. Every test
 * begins with newGame, so any value a test does not set is the one newGame gives.
 */
package rabbit;

import static org.junit.Assert.*;

import org.junit.Test;

// The rules in PetState that the jobs rest on.
public class PetStateTest {

    @Test
    public void dayEndsAtLevelTimesHundredAndCapsFollowTheLevel() {
        PetState pet = new PetState();
        pet.newGame("Bunny");
        // After setValue(5, "1") maxFood is 130, and at level 2 the caps are 160, a step of 30
        // between the two levels.
        pet.setValue(5, "1");
        assertEquals(130, pet.maxFood);
        // 199 plus one tick is 200 and the level stays 1; the next tick makes 201, which moves to
        // level 2 and leaves 1 tick counted into the new day.
        pet.ticks = 199;
        pet.addTime(1);
        assertEquals(1, pet.level);
        pet.addTime(1);
        assertEquals(2, pet.level);
        assertEquals(1, pet.ticks);
        assertEquals(160, pet.maxStamina);
        assertEquals(160, pet.maxWater);
    }

    @Test
    public void decayTakesFoodAndWaterWhenHealthyElseHealthUntilDeath() {
        PetState pet = new PetState();
        pet.newGame("Bunny");
        pet.food = 1;
        pet.water = 1;
        // Decaying by 2 from 1 stops food and water at 0, not -1; the healthy pet keeps health 100
        // while its status becomes 2.
        pet.decay(2);
        assertEquals(0, pet.food);
        assertEquals(0, pet.water);
        assertEquals(100, pet.health);
        assertEquals(2, pet.status);

        // With status 3 decay takes health instead: 1 goes to 0 with status unchanged, the next
        // decay sets status 9, and 5 more from 0 end at -1, not -5.
        pet.status = 3;
        pet.health = 1;
        pet.decay(1);
        assertEquals(0, pet.health);
        assertEquals(3, pet.status);
        pet.decay(1);
        assertEquals(9, pet.status);
        pet.decay(5);
        assertEquals(-1, pet.health);
    }

    @Test
    public void workIsRefusedWhenTiredOrUnhappy() {
        PetState pet = new PetState();
        pet.newGame("Bunny");
        // With only 5 stamina work returns -1, yet it still drains stamina to 0 and spends 5
        // ticks.
        pet.stamina = 5;
        assertEquals(-1, pet.work());
        assertEquals(0, pet.stamina);
        assertEquals(5, pet.ticks);
        pet.stamina = 100;
        // Full stamina but happiness 40 gives a different refusal, -3, and pays nothing.
        pet.happiness = 40;
        assertEquals(-3, pet.work());
        assertEquals(0, pet.money);
    }

    @Test
    public void bytesGiveTheTextBack() {
        // Each character becomes two bytes, low byte first, and fromBytes also reverses this for
        // characters outside ASCII.
        assertArrayEquals(new byte[]{0x41, 0, 0x42, 0}, PetState.toBytes("AB"));
        assertEquals("06流氓兔", PetState.fromBytes(PetState.toBytes("06流氓兔")));
    }
}
