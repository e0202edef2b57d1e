/*
 * Optional debug sink passed to connections, sessions and codecs. Every holder is given or stores
 * null and no member is ever called, so it has none.
 */
package uk.co.norrotec.log;

public interface DebugLog
{
}
