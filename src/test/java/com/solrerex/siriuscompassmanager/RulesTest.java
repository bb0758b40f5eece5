/*
 * Pins helperProc's static rules, the SCInfo JSON round trip and ProfilePositionGuidList ordering
 * with plain JUnit 4 asserts and no test runner. Each test builds its inputs from literals, calls
 * the code under test and compares the results, so the tests share no state and can run in any
 * order.
 */
package com.solrerex.siriuscompassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Plain rules the screens rest on: layout version mapping, value checks, profile JSON and the
 * profile order list.
 */
public class RulesTest {

    @Test
    public void layoutVersionMapping() {
        // Each pair is an input, then its expected layout. "7.10" is taken as above "7.9", not as
        // 7.1, so it maps to "8.2". A comma works like a dot ("7,12"), and a bare "8." still maps
        // to "8.2". Anything past 8.3 stays "8.3", while the unparsable "8.x" and the unset "--"
        // fall back to the lowest layout, "5.2".
        String[][] cases = {
                {"--", "5.2"}, {"4.9", "5.2"}, {"5.2", "5.2"}, {"5.3", "7.4"}, {"6.0", "7.4"},
                {"7.4", "7.4"}, {"7.5", "7.9"}, {"7.9", "7.9"}, {"7.10", "8.2"}, {"7,12", "8.2"},
                {"8.", "8.2"}, {"8.2", "8.2"}, {"8.3", "8.3"}, {"9.0", "8.3"}, {"8.x", "5.2"}};
        for (String[] c : cases) {
            // The input doubles as the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], helperProc.getLayoutVersion(c[0]));
        }
    }

    @Test
    public void valueChecksBoundariesAndNonNumbers() {
        // Offsets and depth accept a leading minus but only whole numbers; a dot or a letter
        // fails.
        assertTrue(helperProc.isCoordsOffsetCorrect("-120"));
        assertFalse(helperProc.isCoordsOffsetCorrect("1.5"));
        assertFalse(helperProc.isCoordsOffsetCorrect("12a"));
        assertTrue(helperProc.isDepthCorrect("-1000"));
        assertFalse(helperProc.isDepthCorrect("x"));

        // Limits are inclusive at both ends: coordinates 0..1000, turn 0..359, depth -1000..1000,
        // magnetic 3..100.
        assertTrue(helperProc.isCoordinateValueCorrect("0") && helperProc.isCoordinateValueCorrect("1000"));
        // The values just outside each range are joined with ||, so either one passing fails the
        // test.
        assertFalse(helperProc.isCoordinateValueCorrect("-1") || helperProc.isCoordinateValueCorrect("1001"));
        assertTrue(helperProc.isTurnValueCorrect("0") && helperProc.isTurnValueCorrect("359"));
        assertFalse(helperProc.isTurnValueCorrect("-1") || helperProc.isTurnValueCorrect("360"));
        assertTrue(helperProc.isDepthValueCorrect("-1000") && helperProc.isDepthValueCorrect("1000"));
        assertFalse(helperProc.isDepthValueCorrect("-1001") || helperProc.isDepthValueCorrect("1001"));
        assertTrue(helperProc.isMagneticValueCorrect("3") && helperProc.isMagneticValueCorrect("100"));
        assertFalse(helperProc.isMagneticValueCorrect("2") || helperProc.isMagneticValueCorrect("101"));

        // The unset value "--" is refused; other non-numbers are left to the character checks.
        assertFalse(helperProc.isCoordinateValueCorrect("--") || helperProc.isTurnValueCorrect("--")
                || helperProc.isDepthValueCorrect("--") || helperProc.isMagneticValueCorrect("--"));
        // A dash inside the digits is not screened by the range check, so the parse error reaches
        // the caller.
        assertThrows(NumberFormatException.class, () -> helperProc.isTurnValueCorrect("1-2"));
    }

    @Test
    public void profileJsonRoundTripAndMalformed() {
        SCInfo p = new SCInfo();
        p.setProfileName("Boat");
        p.setProfileGUID("g-1");
        p.setCollapsed(true);
        p.setPositionCorrectionEnabled(true);
        p.setPositionCorrectionX("-15");
        p.setPositionCorrectionY("30");
        p.setRotationCorrectionEnabled(true);
        p.setRotationCorrectionValue("90");
        p.setDepthEnabled(true);
        p.setDepthCorrectionEnabled(true);
        p.setDepthCorrectionValue("-200");
        p.setMagneticCorrectionEnabled(true);
        p.setMagneticCorrectionValue("12");

        // Every field set above must come back unchanged after getJSONFromProfile then
        // getProfileFromJSON, with values kept as strings.
        SCInfo r = helperProc.getProfileFromJSON(helperProc.getJSONFromProfile(p));
        assertEquals("Boat", r.getProfileName());
        assertEquals("g-1", r.getProfileGUID());
        assertTrue(r.isCollapsed());
        assertTrue(r.isPositionCorrectionEnabled());
        assertEquals("-15", r.getPositionCorrectionX());
        assertEquals("30", r.getPositionCorrectionY());
        assertTrue(r.isRotationCorrectionEnabled());
        assertEquals("90", r.getRotationCorrectionValue());
        assertTrue(r.isDepthCorrectionEnabled() && r.isDepthEnabled());
        assertEquals("-200", r.getDepthCorrectionValue());
        assertTrue(r.isMagneticCorrectionEnabled());
        assertEquals("12", r.getMagneticCorrectionValue());

        // Depth correction is kept only together with depth.
        p.setDepthEnabled(false);
        assertFalse(helperProc.getProfileFromJSON(helperProc.getJSONFromProfile(p)).isDepthCorrectionEnabled());

        // Malformed JSON keeps what was read before the fault.
        SCInfo broken = helperProc.getProfileFromJSON("[{\"name\":\"Half\",\"guid\":");
        assertEquals("Half", broken.getProfileName());
        // The guid whose value was cut off keeps the unset value "--", while text with no JSON at
        // all leaves even the name at "--".
        assertEquals("--", broken.getProfileGUID());
        assertEquals("--", helperProc.getProfileFromJSON("not json").getProfileName());
        // A null profile yields null rather than JSON text.
        assertNull(helperProc.getJSONFromProfile(null));

        // Keys it does not know are passed over, at the top and inside a block.
        SCInfo extra = helperProc.getProfileFromJSON("[{\"name\":\"Tug\",\"note\":{\"a\":1},\"rc\":{\"unit\":\"deg\",\"rcv\":\"45\"},\"guid\":\"g-2\"}]");
        // The guid after the unknown "note" object and the extra "unit" key inside "rc" is still
        // read, so reading resumes at the next key after each skipped value.
        assertEquals("Tug", extra.getProfileName());
        assertEquals("45", extra.getRotationCorrectionValue());
        assertEquals("g-2", extra.getProfileGUID());
    }

    @Test
    public void profileOrderAfterAddRemoveSwap() {
        ProfilePositionGuidList list = new ProfilePositionGuidList();
        // Inserting at a position pushes later entries down: adding a, then b at 0, then c at 1
        // gives the order b, c, a, listed as position/guid strings.
        list.addAtPosition(0, "a");
        list.addAtPosition(0, "b");
        list.addAtPosition(1, "c");
        assertEquals(Arrays.asList("0/b", "1/c", "2/a"), list.getArraySet());

        // "C" removes "c", so matching ignores case, and the remaining entries are renumbered from
        // 0.
        list.removeGUID("C");
        assertEquals(Arrays.asList("0/b", "1/a"), list.getArraySet());

        // A swap exchanges the guids at two positions while the position numbers stay in order.
        list.swap(0, 1);
        assertEquals(Arrays.asList("0/a", "1/b"), list.getArraySet());

        // A stored set is read back in position order.
        ProfilePositionGuidList stored = new ProfilePositionGuidList(new HashSet<>(Arrays.asList("2/z", "0/x", "1/y")));
        assertEquals(Arrays.asList("0/x", "1/y", "2/z"), stored.getArraySet());
    }
}
