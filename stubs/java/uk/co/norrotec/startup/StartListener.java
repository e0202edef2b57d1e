/*
 * Stand-in for the maker's registration service (not available): the callback that the
 * registration check answers with the registration state.
 */
package uk.co.norrotec.startup;

public interface StartListener {
    void started(boolean registered);
}
