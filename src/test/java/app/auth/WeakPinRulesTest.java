package app.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SpocUtils.isWeakPin: the PIN rule ChoosePin applies with the domain's PIN length. */
public class WeakPinRulesTest {

    @Test
    public void weakPinsAreThoseOfWrongShapeRepeatedOrARun() {
        // Wrong shape: missing, another length, not only digits.
        assertTrue(SpocUtils.isWeakPin(null, 5));
        assertTrue(SpocUtils.isWeakPin("", 5));
        assertTrue(SpocUtils.isWeakPin("1357", 5));
        assertTrue(SpocUtils.isWeakPin("135790", 5));
        assertTrue(SpocUtils.isWeakPin("13a79", 5));
        assertTrue(SpocUtils.isWeakPin("13 79", 5));
        // One digit repeated, a straight ascending or descending run.
        assertTrue(SpocUtils.isWeakPin("77777", 5));
        assertTrue(SpocUtils.isWeakPin("34567", 5));
        assertTrue(SpocUtils.isWeakPin("98765", 5));
        assertTrue(SpocUtils.isWeakPin("0123", 4));
        // Everything else is accepted, runs broken anywhere included.
        assertFalse(SpocUtils.isWeakPin("13579", 5));
        assertFalse(SpocUtils.isWeakPin("12346", 5));
        assertFalse(SpocUtils.isWeakPin("77778", 5));
        assertFalse(SpocUtils.isWeakPin("90123", 5));
        assertFalse(SpocUtils.isWeakPin("2580", 4));
        assertTrue(SpocUtils.isValidPin("2580", 4));
        assertFalse(SpocUtils.isValidPin("2222", 4));
    }
}
