/*
 * Stand-in for the maker's registration service (not available): the licence lines shown in
 * the About dialog, which always say that the copy is unregistered.
 */
package uk.co.norrotec.util;

public final class LicenseText {
    private LicenseText() {
    }

    public static String[] getLines(int progcode, int majorVersion) {
        return new String[] {
            "Unregistered copy",
            "This copy is not registered.",
            "Registration is not available in this build.",
            "",
            ""
        };
    }
}
